/*
 * An empty final class; it has no members and does nothing.
 */
package com.evernote.client.andrcli;

public final class EmptyPlaceholder {
}
