package com.evernote.client.sync.api;

/**
 * Dispatched from entityCreated, carrying the item name passed there.
 */
final class FlagStringEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;

    FlagStringEvent(SyncProgressWatcher watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public final void onEvent() {
    }
}
