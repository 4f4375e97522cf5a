package com.evernote.client.sync.api;

/**
 * Holds a watcher and the name of the removed item.
 */
final class RemovedEvent implements SyncEventListener {
    RemovedEvent(SyncProgressWatcher watcher, String item) {
        this.watcher = watcher;
        this.name = item;
    }

    @Override
    public void onEvent() {
    }

    final SyncProgressWatcher watcher;
    final String name;
}
