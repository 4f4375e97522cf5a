package com.evernote.client.sync.api;

import com.evernote.a.b.ea;

/**
 * Dispatched from onEntityProcessed, carrying the ea entity and its flag unchanged.
 */
final class BooleanEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final ea entity;
    final boolean flag;

    BooleanEvent(SyncProgressWatcher watcher, ea entity, boolean flag) {
        this.watcher = watcher;
        this.entity = entity;
        this.flag = flag;
    }

    @Override
    public final void onEvent() {
        Object value = entity;
        boolean flagValue = flag;
    }
}
