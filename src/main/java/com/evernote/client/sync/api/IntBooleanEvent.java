package com.evernote.client.sync.api;

/**
 * Dispatched from metadataDownloadStarted. watcher.failed is read when onEvent runs, not when the event is
 * created.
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
        boolean hasFailed = watcher.failed;
        int i = count;
        boolean flagValue = flag;
    }
}
