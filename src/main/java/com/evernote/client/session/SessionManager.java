/*
 * Keeps one process-wide manager that builds EvernoteSessions from LoginInfo and caches them by
 * username and host. initialize must run before getInstance, and each call to initialize replaces
 * the manager. getSession returns a live cached session, or else picks one of two EvernoteSession
 * constructors from the password and expiration. On an auth failure it clears the affected
 * credentials in the LoginInfo and saves them through AccountStore. Each new session reports user
 * info changes to one UserInfoDispatcher, which passes them on to the listeners added here.
 */
package com.evernote.client.session;

import android.text.TextUtils;

import com.evernote.client.api.AbstractEvernoteClient;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.network.TaggedLogger;
import com.evernote.api.type.ErrorCode;
import com.evernote.api.type.UserException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * <p/>
 * The session manager creates and caches the sessions.
 *
 */
public class SessionManager {

    private static TaggedLogger log = new TaggedLogger(SessionManager.class);

    /**
     * initialize replaces this instance, and with it any cached sessions and registered
     * listeners.
     */
    private static volatile SessionManager instance = null;

    /**
     * Serializes the slow path of getSession, so a thread that missed the cache for a login and
     * enters after another finds the session that one stored.
     */
    private Object lock = new Object();

    HashSet<LoginUserInfoListener> userInfoListeners = new HashSet<LoginUserInfoListener>();

    /**
     * One dispatcher, shared by every session this manager creates.
     */
    private UserInfoListener listener = new UserInfoDispatcher(this);

    private String consumerKey;

    private String consumerSecret;

    /**
     * Keys are LoginInfo objects compared by lowercased username and host, so a stored key can
     * have its token, password or expiration changed without losing its entry, and a new LoginInfo
     * with the same username and host finds the same session.
     */
    Map sessionsByLogin = Collections.synchronizedMap(new HashMap());

    private AbstractEvernoteClient factory;


    /**
     * Empty strings count as missing, the same as null.
     */
    public static synchronized void initialize(final AbstractEvernoteClient factory, final String consumerKey,
                                                final String consumerSecret) {
        if (factory == null || consumerKey == null || consumerKey.length() <= 0
                || consumerSecret == null || consumerSecret.length() <= 0) {
            throw new IllegalArgumentException("Require factory & consumer key/secret");
        } else {
            instance = new SessionManager(factory, consumerKey, consumerSecret);
        }

    }


    /**
     * Throws until initialize has run.
     */
    public static synchronized SessionManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalStateException("initialize() was not called");
        }
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }


    /**
     * Returns the cached session for the login, or creates, caches and returns a new one.
     */
    public final EvernoteSession getSession(final LoginInfo loginInfo) {
        try {
            if (loginInfo == null) {
                throw new IllegalArgumentException("LoginInfo required");
            }
            final String tempAuth = loginInfo.getAuthToken();
            final String tempPass = loginInfo.getPassword();
            EvernoteSession session = (EvernoteSession) sessionsByLogin.get(loginInfo);

            // Fast path, outside the lock: a live cached session is returned unless the caller's
            // LoginInfo now carries a token, in which case the entry is evicted and the session is
            // rebuilt below.
            if (session != null && session.getExpirationTimeLeft() > 0) {
                if (tempAuth != null && tempAuth.length() > 0) {
                    //temp token becomes non-empty. remove from cache
                    sessionsByLogin.remove(loginInfo);
                } else {
                    return session;
                }
            }

            final String username = loginInfo.getUsername();
            final String host = loginInfo.getServiceHost();
            if (username == null || username.length() <= 0 || host == null || host.length() <= 0) {
                throw new IllegalArgumentException("Require username, host, and password or authToken");
            }


            synchronized (lock) {
                // With neither a token nor a password there is nothing to sign in with, so the
                // entry is dropped and AUTH_EXPIRED is thrown; this throw comes before the inner
                // try, so the credential-clearing handler below does not run for it.
                if (tempAuth == null || tempAuth.length() <= 0) {
                    if (tempPass == null || tempPass.length() <= 0) {
                        sessionsByLogin.remove(loginInfo);
                        final UserException e = new UserException(ErrorCode.AUTH_EXPIRED);
                        e.setParameter("authenticationToken");
                        throw e;
                    }
                }

                // Checked again under the lock, since another thread may have cached or evicted a
                // session after the fast path. If it has expired, the password is cleared and the
                // entry dropped; if there is a token but no password, the entry is dropped;
                // otherwise the cached session is returned.
                session = (EvernoteSession) sessionsByLogin.get(loginInfo);
                if (session != null) {
                    if (session.getExpirationTimeLeft() <= 0) {
                        loginInfo.setPassword(null);
                        sessionsByLogin.remove(loginInfo);
                    } else if (!TextUtils.isEmpty(loginInfo.getAuthToken()) && TextUtils
                            .isEmpty(loginInfo.getPassword())) {
                        sessionsByLogin.remove(loginInfo);
                    } else {
                        return session;
                    }
                }
                try {
                    // For example, token "T" with an empty password takes the constructor with the
                    // consumer key and secret, while a set password whose expiration still lies
                    // ahead takes the LoginInfo-and-factory constructor.
                    if (loginInfo.getPassword() == null || loginInfo.getPassword()
                            .length() <= 0 || loginInfo.getExpiration() <= System.currentTimeMillis()) {
                        session = new EvernoteSession(loginInfo, consumerKey, consumerSecret, factory);
                        if (!TextUtils.isEmpty(session.getAuthToken())) {
                            loginInfo.updateFromSession(session);
                        }
                    } else {
                        session = new EvernoteSession(loginInfo, factory);
                        if (!session.isAuthenticated()) {
                            loginInfo.updateFromSession(session);
                        }
                    }
                    // Only a session that was built without throwing reaches the cache, and its
                    // listener is set after it has been stored.
                    sessionsByLogin.put(loginInfo, session);

                    session.setUserInfoListener(listener);
                } catch (ClientVersionException e) {
                    log.errorFormat("Client version(%s) is not supported by the server: ", "1.24");
                    throw e;
                } catch (UserException e) {
                    // A failed session is never cached. Invalid auth, a bad password, or denied
                    // permission on the token or "User.active" clear the token, password and
                    // expiration. A bad token clears only the password and expiration. Each change
                    // is saved through AccountStore before the rethrow. Other codes leave
                    // loginInfo untouched.
                    final ErrorCode code = e.getErrorCode();
                    if (code == ErrorCode.INVALID_AUTH) {
                        loginInfo.setAuthToken("");
                        loginInfo.setPassword("");
                        loginInfo.setExpiration(0L);
                        AccountStore.getInstance().updateAccount(loginInfo);
                    } else if (code == ErrorCode.AUTH_EXPIRED) {
                        //bad password: clear token and password.
                        if ("password".equals(e.getParameter())) {
                            loginInfo.setAuthToken("");
                            loginInfo.setPassword("");
                            loginInfo.setExpiration(0L);
                            AccountStore.getInstance().updateAccount(loginInfo);
                        } else if ("authenticationToken".equals(e.getParameter())) {
                            //bad token: clear password
                            loginInfo.setPassword("");
                            loginInfo.setExpiration(0L);
                            AccountStore.getInstance().updateAccount(loginInfo);
                        }
                    } else if (code == ErrorCode.PERMISSION_DENIED && ("authenticationToken"
                            .equals(e.getParameter()) || "User.active".equals(e.getParameter()))) {
                        loginInfo.setAuthToken("");
                        loginInfo.setPassword("");
                        loginInfo.setExpiration(0L);
                        AccountStore.getInstance().updateAccount(loginInfo);
                    }
                    throw e;
                }
            }

            return session;
        } catch (Throwable t) {
            // Every failure, including the checked UserException, leaves through here undeclared.
            throw sneakyThrow(t);
        }
    }


    /**
     * Adds a listener for updates to the user, notestore url, and web api url prefix of a
     * cached session.
     */
    public final void addUserInfoListener(final LoginUserInfoListener listener) {
        log.echo("addUserInfoListener" + listener);
        // The set is a HashSet, so adding the same listener twice keeps only one entry.
        userInfoListeners.add(listener);
    }


    public final AbstractEvernoteClient getSessionFactory() {
        return factory;
    }


    private SessionManager(final AbstractEvernoteClient factory, final String consumerKey,
                           final String consumerSecret) {
        this.factory = factory;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }


    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
