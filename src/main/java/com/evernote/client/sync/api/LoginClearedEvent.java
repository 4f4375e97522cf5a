package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

/**
 * Holds a watcher and the login the event concerns, fixed at construction.
 */
final class LoginClearedEvent implements SyncEventListener {
    LoginClearedEvent(SyncProgressWatcher watcher, LoginInfo loginInfo) {
        this.watcher = watcher;
        this.login = loginInfo;
    }

    @Override
    public void onEvent() {
    }

    final SyncProgressWatcher watcher;
    final LoginInfo login;
}
