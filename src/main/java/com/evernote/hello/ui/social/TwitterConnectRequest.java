package com.evernote.hello.ui.social;

import b.b.d.i;
import b.b.d.k;

/**
 * Payload sent with what 3, pairing a contact with an account.
 */
final class TwitterConnectRequest {
    final TwitterConnectHelper helper;
    public i contact;
    public k account;

    public TwitterConnectRequest(TwitterConnectHelper twitterConnectHelper, i contact, k account) {
        this.helper = twitterConnectHelper;
        this.contact = contact;
        this.account = account;
    }
}
