package com.evernote.client.sync.api;

/**
 * Dispatched from syncRequested; it carries no data and onEvent does nothing.
 */
final class SyncStartedEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;

    SyncStartedEvent(SyncProgressWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public final void onEvent() {
    }
}
