/*
 * Carries a SyncProgressWatcher, a LoginInfo and a string value in final fields assigned by the
 * constructor, so it can be handed on as a SyncEventListener.
 */
package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

final class PasswordEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final LoginInfo login;
    final String text;

    PasswordEvent(SyncProgressWatcher watcher, LoginInfo login, String text) {
        this.watcher = watcher;
        this.login = login;
        this.text = text;
    }

    @Override
    public final void onEvent() {
    }
}
