package com.evernote.client.session;

/**
 * The bootstrap servers a client may ask, international and Chinese. Both are settings: the system
 * properties com.evernote.service.host and com.evernote.service.host.china, the latter defaulting
 * to the former.
 */
public class BootstrapProfile {

    public String getIntlUrl() {
        return System.getProperty("com.evernote.service.host", "localhost");
    }


    public String getChinaUrl() {
        return System.getProperty("com.evernote.service.host.china", getIntlUrl());
    }
}
