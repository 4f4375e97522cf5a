/*
 * Bundles the helper with a Token and Verifier so they travel in one Message.obj; code 3 of
 * LinkedInConnectHandlerCallback reads contact and account from it.
 */
package com.evernote.hello.ui.social;

import org.scribe.model.Token;
import org.scribe.model.Verifier;

final class LinkedInConnectRequest {
    final LinkedInConnectHelper helper;
    public Token contact;
    public Verifier account;

    public LinkedInConnectRequest(LinkedInConnectHelper linkedInConnectHelper, Token contact, Verifier account) {
        this.helper = linkedInConnectHelper;
        this.contact = contact;
        this.account = account;
    }
}
