package com.evernote.client.session;

import com.evernote.api.type.NotFoundException;
import com.evernote.api.type.SharedNotebook;

/**
 * <p/>
 * Session for a shared notebook, authenticated with the token of the full user session.
 * <p/>
 * The full user session is accessible via getFullSession().
 */
public class SharedSession extends AbstractSession {

    private static final logging.core.Logger log = logging.core.LoggerFactory.getLogger(SharedSession.class);

    private SharedNotebook sharedNotebookAuth;

    private EvernoteSession fullSession;


    public final EvernoteSession getFullSession() {
        return fullSession;
    }


    protected SharedSession(EvernoteSession fullSession, SharedNotebook sharedNotebookAuth) {
        super(null, 0, fullSession.getClientFactory());
        this.fullSession = fullSession;
        this.sharedNotebookAuth = sharedNotebookAuth;
    }


    /**
     * If the shared notebook is gone, the failure is logged and the earlier auth state stays as it
     * was.
     */
    @Override
    public final void refreshSession() {
        try {
            fetchUserInfo();
        } catch (NotFoundException e) {
            log.error("Shared notebook no longer exists", e);
        }
    }


    /**
     * Reports whichever expiry comes sooner, this session's or the full session's.
     */
    @Override
    public final long getExpirationTimeLeft() {
        return Math.min(fullSession.getExpirationTimeLeft(),
                super.getExpirationTimeLeft());
    }


    // re-authenticates to the shared notebook with the full session's token
    private void fetchUserInfo() throws NotFoundException {
        authResult = getNoteStore().getNoteStore()
                .authenticateToSharedNotebook(
                        sharedNotebookAuth.getShareKey(),
                        fullSession.getAuthToken());
        noteStoreUrl = authResult.getNoteStoreUrl();
        webPrefixUrl = authResult.getWebApiUrlPrefix();

        // The server's remaining span is moved onto the local clock. For example, expiration
        // 10,000,000, server time 9,400,000 and local now 5,000,000 give 5,600,000.
        setAuthExpirationTime(authResult.getExpiration()
                + System.currentTimeMillis()
                - authResult.getCurrentTime());
        updateUserInfo();
    }


    //user info is updated, so ensure that this session matches
    private void updateUserInfo() {
        noteStoreUrl = authResult.getNoteStoreUrl();
        webPrefixUrl = authResult.getWebApiUrlPrefix();
        final String message = "userInfoUpdated() noteStoreUrl=" + noteStoreUrl
                + " webPrefixUrl=" + webPrefixUrl;
        log.debug(message);
    }
}
