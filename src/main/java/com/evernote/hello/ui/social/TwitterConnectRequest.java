/*
 * Carries the helper, a Token and a Verifier in one Message.obj for code 3 of
 * TwitterConnectHandlerCallback, which reads contact and account.
 */
package com.evernote.hello.ui.social;

import org.scribe.model.Token;
import org.scribe.model.Verifier;

final class TwitterConnectRequest {
    final TwitterConnectHelper helper;
    public Token contact;
    public Verifier account;

    public TwitterConnectRequest(TwitterConnectHelper twitterConnectHelper, Token contact, Verifier account) {
        this.helper = twitterConnectHelper;
        this.contact = contact;
        this.account = account;
    }
}
