/*
 * Holds a SyncProgressWatcher, the LoginInfo involved and a Throwable as final fields set once by
 * the constructor, for passing around as a SyncEventListener.
 */
package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

final class ErrorWithLoginEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final LoginInfo login;
    final Throwable error;

    ErrorWithLoginEvent(SyncProgressWatcher watcher, LoginInfo login, Throwable error) {
        this.watcher = watcher;
        this.login = login;
        this.error = error;
    }

    @Override
    public final void onEvent() {
    }
}
