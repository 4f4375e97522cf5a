package com.evernote.client.sync.api;

/**
 * Dispatched from uploadItemStarted; first and second keep that call's argument order.
 */
final class PutPairEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String first;
    final String second;

    PutPairEvent(SyncProgressWatcher watcher, String first, String second) {
        this.watcher = watcher;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onEvent() {
    }
}
