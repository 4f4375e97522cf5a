package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

/**
 * Holds a watcher and the login whose sync did not start.
 */
final class SyncNotStartedEvent implements SyncEventListener {
    SyncNotStartedEvent(SyncProgressWatcher watcher, LoginInfo login) {
        this.watcher = watcher;
        this.login = login;
    }

    @Override
    public void onEvent() {
    }

    final SyncProgressWatcher watcher;
    final LoginInfo login;
}
