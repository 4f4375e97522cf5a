package com.evernote.client.session;

import com.evernote.api.type.AuthenticationResult;
import com.evernote.api.type.User;
import com.evernote.client.api.AbstractEvernoteClient;
import com.evernote.service.userstore.UserStore;

/**
 * A user's session: signed in with a password, or resumed with a session token kept from an earlier
 * sign-in. Its user store is at the login's service host and port.
 */
public class EvernoteSession extends AbstractSession {

    /** The protocol version this client speaks, 1.24. */
    private static final short VERSION_MAJOR = 1;

    private static final short VERSION_MINOR = 24;

    private final UserStore userStore;

    private User user;

    private boolean secondFactorPending;

    private UserInfoListener userInfoListener;


    /**
     * Signs in with the login's username and the password held in its auth token, after checking
     * that the server accepts this client's version.
     */
    public EvernoteSession(final LoginInfo loginInfo, final String consumerKey, final String consumerSecret,
                           final AbstractEvernoteClient factory) {
        super(null, 0, factory);
        userStore = getUserStore(loginInfo, factory);
        checkVersion(userStore, factory);
        setAuthResult(userStore.authenticate(loginInfo.getUsername(), loginInfo.getAuthToken(), consumerKey,
                consumerSecret, factory.getDeviceId(), factory.getDeviceDescription()));
    }


    /**
     * Resumes with the session token and expiry that the login keeps as its password and expiration.
     */
    public EvernoteSession(final LoginInfo loginInfo, final AbstractEvernoteClient factory) {
        super(loginInfo.getPassword(), loginInfo.getExpiration(), factory);
        userStore = getUserStore(loginInfo, factory);
        noteStoreUrl = loginInfo.getNoteStoreUrl();
        webPrefixUrl = loginInfo.getWebPrefixUrl();
        user = userStore.getUser(getAuthToken());
    }


    private static UserStore getUserStore(final LoginInfo loginInfo, final AbstractEvernoteClient factory) {
        final Integer port = loginInfo.getServicePort();
        return factory.getUserStore(loginInfo.getServiceHost(), port == null ? 0 : port);
    }


    static void checkVersion(final UserStore userStore, final AbstractEvernoteClient factory) {
        if (!userStore.checkVersion(factory.getUserAgent(), VERSION_MAJOR, VERSION_MINOR)) {
            throw new ClientVersionException("Client version " + VERSION_MAJOR + "." + VERSION_MINOR
                    + " is not supported");
        }
    }


    /**
     * The server's remaining span is moved onto the local clock, as SharedSession does.
     */
    private void setAuthResult(final AuthenticationResult result) {
        authResult = result;
        user = result.getUser();
        noteStoreUrl = result.getNoteStoreUrl();
        webPrefixUrl = result.getWebApiUrlPrefix();
        secondFactorPending = result.isSecondFactorRequired();
        setAuthExpirationTime(result.getExpiration() + System.currentTimeMillis() - result.getCurrentTime());
    }


    /**
     * True while the sign-in still waits for its second factor (see reauthenticate).
     */
    public boolean isAuthenticated() {
        return secondFactorPending;
    }


    public String getTwoFactorHint() {
        return authResult == null ? null : authResult.getSecondFactorDeliveryHint();
    }


    /**
     * Completes a sign-in that waits for its second factor with the one-time code.
     */
    public void reauthenticate(final String oneTimeCode) {
        setAuthResult(userStore.completeTwoFactorAuthentication(getAuthToken(), oneTimeCode,
                getClientFactory().getDeviceId(), getClientFactory().getDeviceDescription()));
    }


    public String getSessionToken() {
        return getAuthToken();
    }


    @Override
    public User getUser() {
        return user;
    }


    public UserStore getUserStore() {
        return userStore;
    }


    public void setUserInfoListener(final UserInfoListener listener) {
        this.userInfoListener = listener;
    }


    /**
     * Fetches the user again and tells the listener.
     */
    @Override
    public void refreshSession() {
        user = userStore.getUser(getAuthToken());
        if (userInfoListener != null) {
            userInfoListener.userInfoUpdated(this, user, noteStoreUrl, webPrefixUrl);
        }
    }
}
