package com.evernote.client.sync.api;

/**
 * Holds a watcher and a flag string, both fixed at construction.
 */
final class FlagStringEvent implements SyncEventListener {
    FlagStringEvent(SyncProgressWatcher watcher, String flag) {
        this.watcher = watcher;
        this.flag = flag;
    }

    @Override
    public void onEvent() {
    }

    final SyncProgressWatcher watcher;
    final String flag;
}
