/*
 * Empty final class with no members or behavior.
 */
package com.evernote.client.dao2;

public final class Placeholder {
}
