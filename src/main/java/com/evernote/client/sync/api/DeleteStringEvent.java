package com.evernote.client.sync.api;

/**
 * Dispatched from uploadStarted, carrying the item name passed there.
 */
final class DeleteStringEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;

    DeleteStringEvent(SyncProgressWatcher watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public final void onEvent() {
    }
}
