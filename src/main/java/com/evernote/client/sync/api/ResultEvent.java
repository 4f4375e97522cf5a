package com.evernote.client.sync.api;

import com.evernote.a.b.dw;

/**
 * Dispatched from onSyncResult, carrying the dw result exactly as passed.
 */
final class ResultEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final dw result;

    ResultEvent(SyncProgressWatcher watcher, dw result) {
        this.watcher = watcher;
        this.result = result;
    }

    @Override
    public final void onEvent() {
        Object value = result;
    }
}
