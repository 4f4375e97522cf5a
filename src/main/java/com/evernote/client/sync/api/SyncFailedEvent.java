package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

/**
 * Dispatched from syncFailed after pending sets are cleared and before finishSync handles
 * the throwable.
 */
final class SyncFailedEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final LoginInfo login;
    final Throwable error;

    SyncFailedEvent(SyncProgressWatcher watcher, LoginInfo login, Throwable error) {
        this.watcher = watcher;
        this.login = login;
        this.error = error;
    }

    @Override
    public final void onEvent() {
    }
}
