package com.evernote.client.sync.api;

/**
 * Dispatched from entityUpdated, carrying the item name passed there.
 */
final class RemovedEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;

    RemovedEvent(SyncProgressWatcher watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public final void onEvent() {
    }
}
