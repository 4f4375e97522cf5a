package com.evernote.hello.ui.social;

import b.b.d.i;
import b.b.d.k;

/**
 * Payload sent with what 3, pairing a contact with an account.
 */
final class LinkedInConnectRequest {
    final LinkedInConnectHelper helper;
    public i contact;
    public k account;

    public LinkedInConnectRequest(LinkedInConnectHelper linkedInConnectHelper, i contact, k account) {
        this.helper = linkedInConnectHelper;
        this.contact = contact;
        this.account = account;
    }
}
