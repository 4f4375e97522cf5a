package com.evernote.client.sync.api;

/**
 * Dispatched from uploadFinished, carrying the item name passed there.
 */
final class ExpireStringEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;

    ExpireStringEvent(SyncProgressWatcher watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public final void onEvent() {
    }
}
