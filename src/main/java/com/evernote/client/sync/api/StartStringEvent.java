package com.evernote.client.sync.api;

/**
 * Holds a watcher and a text string, both fixed at construction.
 */
final class StartStringEvent implements SyncEventListener {
    StartStringEvent(SyncProgressWatcher watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public void onEvent() {
    }

    final SyncProgressWatcher watcher;
    final String text;
}
