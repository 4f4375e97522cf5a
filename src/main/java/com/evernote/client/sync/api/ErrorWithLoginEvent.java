package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

/**
 * Holds a watcher, the login it concerns and the error, all fixed at construction.
 */
final class ErrorWithLoginEvent implements SyncEventListener {
    ErrorWithLoginEvent(SyncProgressWatcher watcher, LoginInfo login, Throwable error) {
        this.watcher = watcher;
        this.login = login;
        this.error = error;
    }

    @Override
    public void onEvent() {

    }

    final SyncProgressWatcher watcher;
    final LoginInfo login;
    final Throwable error;
}
