/*
 * Pairs a SyncProgressWatcher with a LoginInfo in final fields set by the constructor, for use as
 * a SyncEventListener.
 */
package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

final class LoginClearedEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final LoginInfo login;

    LoginClearedEvent(SyncProgressWatcher watcher, LoginInfo login) {
        this.watcher = watcher;
        this.login = login;
    }

    @Override
    public final void onEvent() {
    }
}
