package com.evernote.client.session;

import com.evernote.api.type.AuthenticationResult;
import com.evernote.api.type.User;
import com.evernote.client.api.AbstractEvernoteClient;

/**
 * A session with the note service: its token and expiry, the note store URL and web prefix it was
 * given, and the note store client built on them.
 */
public abstract class AbstractSession {

    protected AuthenticationResult authResult;

    protected String noteStoreUrl;

    protected String webPrefixUrl;

    private final String authToken;

    private long authExpirationTime;

    private final AbstractEvernoteClient clientFactory;

    private NoteStoreClient noteStore;


    protected AbstractSession(final String authToken, final long authExpirationTime,
                              final AbstractEvernoteClient clientFactory) {
        this.authToken = authToken;
        this.authExpirationTime = authExpirationTime;
        this.clientFactory = clientFactory;
    }


    public User getUser() {
        return authResult == null ? null : authResult.getUser();
    }


    public Integer getUserId() {
        final User user = getUser();
        return user == null ? null : user.getId();
    }


    /**
     * The token of the latest authentication result, or the one the session was resumed with.
     */
    public String getAuthToken() {
        return authResult != null ? authResult.getAuthenticationToken() : authToken;
    }


    public Long getAuthExpirationTime() {
        return authExpirationTime;
    }


    public void setAuthExpirationTime(final long authExpirationTime) {
        this.authExpirationTime = authExpirationTime;
    }


    public long getExpirationTimeLeft() {
        return authExpirationTime - System.currentTimeMillis();
    }


    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }


    public String getWebPrefixUrl() {
        return webPrefixUrl;
    }


    public void refreshSession() {
    }


    public AbstractEvernoteClient getClientFactory() {
        return clientFactory;
    }


    /**
     * Built on first use, for the note store URL the session has then.
     */
    public synchronized NoteStoreClient getNoteStore() {
        if (noteStore == null) {
            noteStore = new NoteStoreClient(this, clientFactory.getNoteStore(noteStoreUrl));
        }
        return noteStore;
    }


    public String getNoteUrl(final String guid, final String format) {
        return webPrefixUrl + "note/" + guid + "." + format;
    }


    public String getThumbnailUrl(final String guid, final int size) {
        return webPrefixUrl + "thm/res/" + guid + "?size=" + size;
    }


    public String getResourceUrl(final String guid) {
        return webPrefixUrl + "res/" + guid;
    }
}
