package com.evernote.client.sync.api;

/**
 * Holds a watcher, an error name and its throwable, fixed at construction.
 */
final class NamedErrorEvent implements SyncEventListener {
    NamedErrorEvent(SyncProgressWatcher watcher, String error, Throwable t) {
        this.watcher = watcher;
        this.name = error;
        this.error = t;
    }

    @Override
    public void onEvent() {
    }

    final SyncProgressWatcher watcher;
    final String name;
    final Throwable error;
}
