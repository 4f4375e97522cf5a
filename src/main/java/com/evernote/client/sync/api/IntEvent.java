package com.evernote.client.sync.api;

/**
 * Dispatched from entityStarted, pairing the item name with its count as given.
 */
final class IntEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;
    final int count;

    IntEvent(SyncProgressWatcher watcher, String text, int count) {
        this.watcher = watcher;
        this.text = text;
        this.count = count;
    }

    @Override
    public final void onEvent() {
    }
}
