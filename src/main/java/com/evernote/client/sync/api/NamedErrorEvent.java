/*
 * Couples a SyncProgressWatcher with a text value and a Throwable, each stored once in a final
 * field, as a SyncEventListener.
 */
package com.evernote.client.sync.api;

final class NamedErrorEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;
    final Throwable error;

    NamedErrorEvent(SyncProgressWatcher watcher, String text, Throwable error) {
        this.watcher = watcher;
        this.text = text;
        this.error = error;
    }

    @Override
    public final void onEvent() {
    }
}
