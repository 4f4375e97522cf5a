/*
 * Declares a public interface with no methods, so any class may implement it.
 */
package com.evernote.hello.contactsearch;

public interface ContactSearchMarker {

}
