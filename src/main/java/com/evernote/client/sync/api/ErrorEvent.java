/*
 * Holds the throwable passed to metadataDownloadFinished alongside the dispatching watcher;
 * onEvent has an empty body, so it only carries data.
 */
package com.evernote.client.sync.api;

/**
 * Dispatched from metadataDownloadFinished before failed is set.
 */
final class ErrorEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final Throwable error;

    ErrorEvent(SyncProgressWatcher watcher, Throwable error) {
        this.watcher = watcher;
        this.error = error;
    }

    @Override
    public final void onEvent() {
    }
}
