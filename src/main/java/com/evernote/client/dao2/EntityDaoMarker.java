/*
 * Empty marker interface; it declares no methods.
 */
package com.evernote.client.dao2;

public interface EntityDaoMarker {
}
