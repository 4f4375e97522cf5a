/*
 * A SyncEventListener that holds only the SyncProgressWatcher given to its constructor.
 */
package com.evernote.client.sync.api;

final class QuotaEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;

    QuotaEvent(SyncProgressWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public final void onEvent() {
    }
}
