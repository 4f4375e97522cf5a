package com.evernote.client.session;

import com.evernote.api.type.BootstrapInfo;
import com.evernote.client.api.AbstractEvernoteClient;
import com.evernote.service.userstore.UserStore;

import java.util.Locale;

/**
 * Asks a bootstrap server which service profiles this client may use.
 */
public class BootstrapClient {

    private static final BootstrapProfile bootstrapProfile = new BootstrapProfile();

    private final String serverUrl;

    private final int port;

    private final AbstractEvernoteClient factory;


    /**
     * Asks the international server of the bootstrap profile.
     */
    public BootstrapClient(final AbstractEvernoteClient factory) {
        this(bootstrapProfile.getIntlUrl(), 0, factory);
    }


    public BootstrapClient(final String serverUrl, final int port, final AbstractEvernoteClient factory) {
        this.serverUrl = serverUrl;
        this.port = port;
        this.factory = factory;
    }


    public static BootstrapProfile getBootstrapProfile() {
        return bootstrapProfile;
    }


    /**
     * Throws ClientVersionException when the server refuses this client's version.
     */
    public BootstrapResult getBootstrapInfo() {
        final UserStore userStore = factory.getUserStore(serverUrl, port);
        EvernoteSession.checkVersion(userStore, factory);
        final BootstrapInfo info = userStore.getBootstrapInfo(Locale.getDefault().toString());
        return info == null ? null : new BootstrapResult(serverUrl, info);
    }
}
