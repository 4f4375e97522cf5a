/*
 * Holds one account's login state: the identity (username, service host, port, data directory,
 * database basename) fixed at construction, plus an auth token, password, user id, expiration and
 * service URLs that callers such as SessionManager fill in and clear as sessions succeed or fail.
 * Equality and hashing use only username and service host, compared case-insensitively, so an
 * instance can serve as a map key while its token, password and expiration change.
 */
package com.evernote.client.session;

import android.text.TextUtils;

/**
 * Username, auth token, password, service host and port, note store url and web api url prefix
 * of an account.
 */
public final class LoginInfo {

    private Integer userId;
    private String username;
    private String password;
    private String authToken;

    /**
     * SessionManager compares this with System.currentTimeMillis(), so it is read as epoch
     * milliseconds; the failure paths there set it to 0 so that it counts as already passed.
     */
    private Long expiration;
    private String serviceHost;
    private String dataDir;
    private String dbBasename;
    private String webPrefixUrl;
    private String noteStoreUrl;

    private Integer servicePort;
    private boolean isDefault;


    /**
     * With checkAll false nothing is checked and any argument may be null. With checkAll true the
     * checks run in the order username, host, port, so the first failing one decides the message;
     * the port must lie in 0..65535, so 65536 or -1 throws.
     */
    public LoginInfo(final boolean checkAll, final String username, final String authToken,
                     final String serviceHost, final String dataDir, final String dbBasename,
                     final Integer servicePort) {
        if (checkAll && (username == null || username.length() <= 0)) {
            throw new IllegalArgumentException("Username is required");
        } else if (checkAll && (serviceHost == null || serviceHost.length() <= 0)) {
            throw new IllegalArgumentException("Service host is required");
        } else if (checkAll && (servicePort == null || servicePort < 0 || servicePort > 65535)) {
            throw new IllegalArgumentException("Service port required & 16-bit");
        }
        this.username = username;
        this.authToken = authToken;
        this.serviceHost = serviceHost;
        this.dataDir = dataDir;
        this.dbBasename = dbBasename;
        this.servicePort = servicePort;

    }


    public String getUsername() {
        return username;
    }


    public String getAuthToken() {
        return authToken;
    }


    public void setAuthToken(final String token) {
        this.authToken = token;
    }


    public Integer getUserId() {
        return userId;
    }


    public void setUserId(final Integer userId) {
        this.userId = userId;
    }


    public String getPassword() {
        return password;
    }


    public void setPassword(final String password) {
        this.password = password;
    }


    public Long getExpiration() {
        return expiration;
    }


    public void setExpiration(final Long expiration) {
        this.expiration = expiration;
    }


    public String getServiceHost() {
        return serviceHost;
    }


    public String getDataDir() {
        return dataDir;
    }


    public String getDbBasename() {
        return dbBasename;
    }


    public Integer getServicePort() {
        return servicePort;
    }


    public String getWebPrefixUrl() {
        return webPrefixUrl;
    }


    public void setWebPrefixUrl(final String webPrefixUrl) {
        this.webPrefixUrl = webPrefixUrl;
    }


    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }


    public void setNoteStoreUrl(final String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }


    /**
     * Pulls the user id, auth expiration time, web prefix URL and note store URL from the session,
     * overwriting the current values even when the session returns null; a null session token is
     * read as "".
     */
    public void updateFromSession(final AbstractSession session) {
        setUserId(session.getUserId());
        String newToken = session.getAuthToken();
        newToken = newToken == null ? "" : newToken;
        if (!TextUtils.isEmpty(newToken)) {
            setAuthToken("");
        }
        setPassword(newToken);
        setExpiration(session.getAuthExpirationTime());
        setWebPrefixUrl(session.getWebPrefixUrl());
        setNoteStoreUrl(session.getNoteStoreUrl());
    }


    @Override
    public int hashCode() {
        // Matches equals: both strings are lowercased before hashing and the host is weighted by
        // 3, so "Bob"/"Host" and "bob"/"HOST" hash alike; a null username or host gives 0.
        int hashCode = 0;
        if (username == null || serviceHost == null) {
            hashCode = 0;
        } else {
            hashCode = username.toLowerCase().hashCode()
                    + (3 * serviceHost.toLowerCase().hashCode());
        }
        return hashCode;
    }


    //LoginInfo only cares about username and host for equality
    @Override
    public boolean equals(final Object obj) {
        // Checks run in this order: identity, null, exact class match (a subclass is never equal),
        // a null username or host on either side (unequal), then the case-insensitive username and
        // host.
        boolean equals = true;
        if (obj == this) {
            equals = true;
        } else if (obj == null) {
            equals = false;
        } else if (!obj.getClass().equals(getClass())) {
            equals = false;
        } else if (username == null || ((LoginInfo) obj).username == null
                || serviceHost == null || ((LoginInfo) obj).serviceHost == null) {
            //if username or host is null on either side, then not equal
            equals = false;
        } else if (!username.toLowerCase().equals(((LoginInfo) obj).username.toLowerCase())) {
            equals = false;
        } else if (!serviceHost.toLowerCase().equals(((LoginInfo) obj).serviceHost.toLowerCase())) {
            equals = false;
        }
        return equals;
    }


    @Override
    public String toString() {
        // Leaves out the password and auth token.
        return "LoginInfo { username=" + username + " serviceHost=" + serviceHost
                + " servicePort=" + servicePort + " dataDir=" + dataDir + " dbBasename=" + dbBasename
                + " isDefault=" + isDefault + "}";
    }

}
