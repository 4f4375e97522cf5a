/*
 * Read-only view of a sync request: its type, login, sync service class and extras.
 */
package com.evernote.client.sync.api;

import android.os.Bundle;

import com.evernote.client.session.LoginInfo;

public interface SyncRequestInfo {
    int getSyncType();
    LoginInfo getLoginInfo();
    Class getSyncServiceClass();
    Bundle getExtras();
}
