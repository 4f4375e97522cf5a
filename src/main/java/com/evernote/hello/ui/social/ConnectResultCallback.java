package com.evernote.hello.ui.social;

import b.b.d.i;
import b.b.d.k;

/**
 * Callback receiving a contact and an account as the result of a connect.
 */
public interface ConnectResultCallback {
    void onConnectResult(i contact, k account);
}
