package com.evernote.client.sync.api;

/**
 * Dispatched from thumbnailsFinished; it carries no data and onEvent does nothing.
 */
final class SyncFinishedEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;

    SyncFinishedEvent(SyncProgressWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public final void onEvent() {
    }
}
