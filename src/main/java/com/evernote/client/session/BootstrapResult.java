package com.evernote.client.session;

import com.evernote.api.type.BootstrapInfo;

/**
 * The bootstrap info a server answered with, and that server's URL.
 */
public class BootstrapResult {

    private final String serverUrl;

    private final BootstrapInfo bootstrapInfo;


    BootstrapResult(final String serverUrl, final BootstrapInfo bootstrapInfo) {
        this.serverUrl = serverUrl;
        this.bootstrapInfo = bootstrapInfo;
    }


    public String getServerUrl() {
        return serverUrl;
    }


    public BootstrapInfo getBootstrapInfo() {
        return bootstrapInfo;
    }
}
