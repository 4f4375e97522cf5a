package com.evernote.client.auth;

import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;

public final class LoginResult2 extends StatusResponse {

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

	public LoginResult2() {
		errorCode = 0;
	}
}
