/*
 * Checked exception that adds no fields, constructors or methods to Exception.
 */
package com.evernote.client.sync.engine;

@SuppressWarnings("serial")
public final class SyncException extends Exception {
}
