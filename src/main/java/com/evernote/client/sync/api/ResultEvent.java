package com.evernote.client.sync.api;

import com.evernote.api.type.SyncChunk;

/**
 * Dispatched from chunkReceived, carrying the SyncChunk result exactly as passed.
 */
final class ResultEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final SyncChunk result;

    ResultEvent(SyncProgressWatcher watcher, SyncChunk result) {
        this.watcher = watcher;
        this.result = result;
    }

    @Override
    public final void onEvent() {
    }
}
