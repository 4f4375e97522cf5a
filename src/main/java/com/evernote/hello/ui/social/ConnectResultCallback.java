/*
 * Callback contract that hands a Token and Verifier pair to a listener through onConnectResult.
 */
package com.evernote.hello.ui.social;

import org.scribe.model.Token;
import org.scribe.model.Verifier;

public interface ConnectResultCallback {
    void onConnectResult(Token contact, Verifier account);
}
