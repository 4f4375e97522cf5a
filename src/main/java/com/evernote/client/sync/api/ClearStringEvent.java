package com.evernote.client.sync.api;

/**
 * Dispatched from entityTypeFinished, carrying the item name passed there.
 */
final class ClearStringEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;

    ClearStringEvent(SyncProgressWatcher watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public final void onEvent() {
    }
}
