package com.evernote.client.auth;

import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;

/**
 * Outcome of a sign-in with a username and password ({@link AuthRequestManager#login},
 * {@link AuthRequestManager#loginNewPassword}): the fields of {@link LoginResult}, which is the
 * outcome of the two-factor step, plus whether that step is still needed and its hint.
 */
public final class PasswordLoginResult extends StatusResponse {

	@Override
	public final String toString() {
		return super.toString() + " { session=" + session + " errorCode=" + errorCode + " error=" + errorMessage + " loginInfo=" + loginInfo + " }";
	}

	public String errorMessage;

	public EvernoteSession session;

	public LoginInfo loginInfo;

	public int errorCode;

	public boolean twoFactorRequired;

	public String twoFactorHint;

	public String sessionToken;

	public String extraInfo;

	public PasswordLoginResult() {
		errorCode = 0;
	}
}
