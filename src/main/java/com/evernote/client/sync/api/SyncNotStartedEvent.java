package com.evernote.client.sync.api;

import com.evernote.client.session.LoginInfo;

/**
 * Sent on a finish with no recorded failure, after pending sets are cleared.
 */
final class SyncNotStartedEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final LoginInfo login;

    SyncNotStartedEvent(SyncProgressWatcher watcher, LoginInfo login) {
        this.watcher = watcher;
        this.login = login;
    }

    @Override
    public final void onEvent() {
    }
}
