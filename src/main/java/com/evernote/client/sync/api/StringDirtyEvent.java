package com.evernote.client.sync.api;

/**
 * Dispatched from entityConflict, carrying the entry name passed there.
 */
final class StringDirtyEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;

    StringDirtyEvent(SyncProgressWatcher watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public final void onEvent() {
    }
}
