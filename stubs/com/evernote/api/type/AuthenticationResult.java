// Stands in for the remote note service's answer to a sign-in: the token, its expiry and where the user's notes are served.
package com.evernote.api.type;

/**
 * Holds a sign-in answer as plain fields; the six-argument constructor leaves the second-factor
 * flag false and its hint null until setSecondFactor sets both together.
 */
public class AuthenticationResult {

    private long currentTime;
    private String authenticationToken;
    private long expiration;
    private User user;
    private String noteStoreUrl;
    private String webApiUrlPrefix;
    private boolean secondFactorRequired;
    private String secondFactorDeliveryHint;

    public AuthenticationResult() {
    }

    public AuthenticationResult(long currentTime, String authenticationToken, long expiration, User user,
                                String noteStoreUrl, String webApiUrlPrefix) {
        this.currentTime = currentTime;
        this.authenticationToken = authenticationToken;
        this.expiration = expiration;
        this.user = user;
        this.noteStoreUrl = noteStoreUrl;
        this.webApiUrlPrefix = webApiUrlPrefix;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public long getExpiration() {
        return expiration;
    }

    public User getUser() {
        return user;
    }

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public String getWebApiUrlPrefix() {
        return webApiUrlPrefix;
    }

    public boolean isSecondFactorRequired() {
        return secondFactorRequired;
    }

    public String getSecondFactorDeliveryHint() {
        return secondFactorDeliveryHint;
    }

    public void setSecondFactor(boolean required, String deliveryHint) {
        this.secondFactorRequired = required;
        this.secondFactorDeliveryHint = deliveryHint;
    }
}
