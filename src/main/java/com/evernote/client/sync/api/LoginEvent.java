package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

/**
 * Dispatched from syncStarted after login, failed and failure are reset.
 */
final class LoginEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final LoginInfo login;

    LoginEvent(SyncProgressWatcher watcher, LoginInfo login) {
        this.watcher = watcher;
        this.login = login;
    }

    @Override
    public final void onEvent() {
    }
}
