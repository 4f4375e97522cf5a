/*
 * Carries the usn and fullSync values passed to metadataDownloadStarted, in count and flag;
 * onEvent has an empty body, so nothing runs.
 */
package com.evernote.client.sync.api;

/**
 * Dispatched from metadataDownloadStarted.
 */
final class IntBooleanEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final int count;
    final boolean flag;

    IntBooleanEvent(SyncProgressWatcher watcher, int count, boolean flag) {
        this.watcher = watcher;
        this.count = count;
        this.flag = flag;
    }

    @Override
    public final void onEvent() {
    }
}
