package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

/**
 * Dispatched from reportError, before finishSync clears login and reports completion to
 * SyncManager.
 */
final class AuthErrorEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final LoginInfo login;
    final Throwable error;

    AuthErrorEvent(SyncProgressWatcher watcher, LoginInfo login, Throwable error) {
        this.watcher = watcher;
        this.login = login;
        this.error = error;
    }

    @Override
    public final void onEvent() {
    }
}
