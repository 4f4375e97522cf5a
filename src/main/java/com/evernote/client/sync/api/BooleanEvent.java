package com.evernote.client.sync.api;

import com.evernote.api.type.SyncState;

/**
 * Dispatched from serverSyncState, carrying the SyncState entity and its flag unchanged.
 */
final class BooleanEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final SyncState entity;
    final boolean flag;

    BooleanEvent(SyncProgressWatcher watcher, SyncState entity, boolean flag) {
        this.watcher = watcher;
        this.entity = entity;
        this.flag = flag;
    }

    @Override
    public final void onEvent() {
    }
}
