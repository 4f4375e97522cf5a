package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

/**
 * Holds a watcher, the login it concerns and a message, all fixed at construction.
 */
final class PasswordEvent implements SyncEventListener {
    PasswordEvent(SyncProgressWatcher watcher, LoginInfo login, String message) {
        this.watcher = watcher;
        this.login = login;
        this.message = message;
    }

    @Override
    public void onEvent() {
    }

    final SyncProgressWatcher watcher;
    final LoginInfo login;
    final String message;
}
