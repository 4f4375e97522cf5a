package com.evernote.hello.social;

/**
 * One e-mail address of a merged social profile.
 */
public final class EmailAddress {
    private final String address;

    public EmailAddress(String address) {
        this.address = address;
    }

    public final String getAddress() {
        return address;
    }
}
