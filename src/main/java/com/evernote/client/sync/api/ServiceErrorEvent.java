/*
 * A SyncEventListener holding a SyncProgressWatcher; its only constructor fixes the failed flag at
 * false.
 */
package com.evernote.client.sync.api;

final class ServiceErrorEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final boolean failed;

    ServiceErrorEvent(SyncProgressWatcher watcher) {
        this.watcher = watcher;
        this.failed = false;
    }

    @Override
    public final void onEvent() {
    }
}
