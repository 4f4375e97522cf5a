package com.evernote.client.sync.api;

/**
 * Dispatched from downloadStarted, carrying the entry name passed there.
 */
final class StringRemovedEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;

    StringRemovedEvent(SyncProgressWatcher watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public final void onEvent() {
    }
}
