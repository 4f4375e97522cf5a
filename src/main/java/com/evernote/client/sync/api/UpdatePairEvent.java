package com.evernote.client.sync.api;

/**
 * Dispatched from entityMerged; first and second keep that call's argument order.
 */
final class UpdatePairEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String first;
    final String second;

    UpdatePairEvent(SyncProgressWatcher watcher, String first, String second) {
        this.watcher = watcher;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onEvent() {
    }
}
