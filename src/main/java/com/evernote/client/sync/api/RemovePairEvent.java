package com.evernote.client.sync.api;

/**
 * Dispatched from entityRenamed; first and second keep that call's argument order.
 */
final class RemovePairEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String first;
    final String second;

    RemovePairEvent(SyncProgressWatcher watcher, String first, String second) {
        this.watcher = watcher;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onEvent() {
    }
}
