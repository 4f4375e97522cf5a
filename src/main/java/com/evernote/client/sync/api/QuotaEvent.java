package com.evernote.client.sync.api;

/**
 * Holds only a watcher. It carries no quota figures.
 */
final class QuotaEvent implements SyncEventListener {
    QuotaEvent(SyncProgressWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void onEvent() {
    }

    final SyncProgressWatcher watcher;
}
