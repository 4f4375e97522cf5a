package com.evernote.client.sync.api;

/**
 * failed is always false, since the field is final and only the constructor sets it.
 */
final class ServiceErrorEvent implements SyncEventListener {
    ServiceErrorEvent(SyncProgressWatcher watcher) {
        this.watcher = watcher;
        this.failed = false;
    }

    @Override
    public void onEvent() {
    }

    final SyncProgressWatcher watcher;
    final boolean failed;
}
