package com.evernote.client.sync.api;

/**
 * Dispatched from entityNameConflict; first and second keep that call's argument order.
 */
final class PairChangedEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String first;
    final String second;

    PairChangedEvent(SyncProgressWatcher watcher, String first, String second) {
        this.watcher = watcher;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onEvent() {
    }
}
