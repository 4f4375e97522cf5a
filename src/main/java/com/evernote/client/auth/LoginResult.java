package com.evernote.client.auth;

import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;

/**
 * Holds the state of the authentication request.
 */
public final class LoginResult extends StatusResponse {

    /**
     * session of the logged in user
     */
    public EvernoteSession session;

    /**
     * code noting the reason for failure
     */
    public int             errorCode = 0;

    /**
     * full error message which can be shown to the user
     */
    public String          errorMessage;

    /**
     * login info of the account
     */
    public LoginInfo       loginInfo;

    /**
     * Appends these fields after super.toString(). errorMessage prints as "error=", null fields
     * print as "null", and errorCode shows 0 unless a failure code was assigned.
     */
    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(" { session=");
        sb.append(session);
        sb.append(" errorCode=");
        sb.append(errorCode);
        sb.append(" error=");
        sb.append(errorMessage);
        sb.append(" loginInfo=");
        sb.append(loginInfo);
        sb.append(" }");
        return sb.toString();
    }
}
