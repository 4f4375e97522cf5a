package com.evernote.client.api;

import com.evernote.service.notestore.NoteStore;
import com.evernote.service.userstore.UserStore;

import org.apache.http.client.HttpClient;

/**
 * Base class for clients that create user and note stores and
 * expose the shared HTTP client and device information.
 */
public abstract class AbstractEvernoteClient {

    public abstract UserStore createUserStore(final String hostName, final int port);
    public abstract NoteStore createNoteStore(final String shardUrl);
    public abstract HttpClient getHttpClient();
    public abstract String getUserAgent();
    public abstract String getDeviceId();
    public abstract String getDeviceDescription();

    /**
     * Port 0 means no explicit port, so HttpEvernoteClient leaves the port out of the URL.
     */
    public final UserStore getUserStore(final String hostName) {
        return createUserStore(hostName, 0);
    }

    public final UserStore getUserStore(final String hostName, final int port) {
        return createUserStore(hostName, port);
    }

    /**
     * The URL is used as given, with no scheme or path added, unlike the user store host name.
     */
    public final NoteStore getNoteStore(final String url) {
        return createNoteStore(url);
    }
}
