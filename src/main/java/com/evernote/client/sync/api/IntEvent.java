package com.evernote.client.sync.api;

/**
 * Holds a watcher, an event name and its int value, fixed at construction.
 */
final class IntEvent implements SyncEventListener {
    IntEvent(SyncProgressWatcher watcher, String eventName, int value) {
        this.watcher = watcher;
        this.name = eventName;
        this.value = value;
    }

    @Override
    public void onEvent() {
    }

    final SyncProgressWatcher watcher;
    final String name;
    final int value;
}
