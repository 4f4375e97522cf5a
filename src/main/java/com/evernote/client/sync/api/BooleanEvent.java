package com.evernote.client.sync.api;

import com.evernote.a.b.ea;

/**
 * Holds a watcher, an ea entity and a boolean flag, fixed at construction.
 */
final class BooleanEvent implements SyncEventListener {
    BooleanEvent(SyncProgressWatcher watcher, ea data, boolean flag) {
        this.watcher = watcher;
        this.data = data;
        this.flag = flag;
    }
    @Override
    public void onEvent() {
    }

    final SyncProgressWatcher watcher;
    final ea data;
    final boolean flag;
}
