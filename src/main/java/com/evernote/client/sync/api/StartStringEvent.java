package com.evernote.client.sync.api;

/**
 * Dispatched from entityTypeStarted, carrying the item name passed there.
 */
final class StartStringEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;

    StartStringEvent(SyncProgressWatcher watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public final void onEvent() {
    }
}
