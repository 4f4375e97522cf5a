/*
 * Completes a two-factor login: it looks up the session for the request's username, key and
 * attempts. If that session is authenticated, it reauthenticates with the request's password and
 * records the session and a LoginInfo. Errors become a code and message on a LoginResult, and a
 * completed login then has the owner fill the default notebook. The result goes under the request
 * in requestResults, whose ResponseHolder must already exist.
 */
package com.evernote.client.auth;

import android.text.TextUtils;

import com.evernote.api.type.ErrorCode;
import com.evernote.api.type.SystemException;
import com.evernote.api.type.UserException;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.thrift.EvernoteServiceException;
import com.evernote.thrift.transport.TTransportException;

final class TwoFactorTask implements Runnable {

	final AuthRequestManager owner;

	final CredentialResponse request;

	TwoFactorTask(AuthRequestManager owner, CredentialResponse request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public final void run() {
		LoginResult result = new LoginResult();
		// Failures while handling an error are reported as a failed two factor login
		try {
			try {
				LoginInfo loginInfo = new LoginInfo(true, request.username, null, request.key, null, null, request.attempts);
				EvernoteSession session = SessionManager.getInstance().getSession(loginInfo);
				// A missing or unauthenticated session gives code 21, the same code used below for
				// an expired authenticationToken.
				if (session != null && session.isAuthenticated()) {
					session.reauthenticate(request.password);
					LoginInfo loginInfo2 = new LoginInfo(true, session.getUser().getUsername(), null, request.key, null, null, request.attempts);
					result.loginInfo = loginInfo2;
					AuthRequestManager.LOG.debug("twoFactorInternal - success!");
					result.status = true;
					result.session = session;
				} else {
					result.status = false;
					result.errorCode = 21;
				}
			} catch (UserException e) {
				AuthRequestManager.LOG.error(e.toString(), e);
				// The error's parameter picks dedicated codes: an invalid oneTimeCode gives 20 and
				// an expired authenticationToken 21; anything else goes through
				// getUserExceptionErrorCode.
				if (e.getErrorCode() == ErrorCode.INVALID_AUTH && TextUtils.equals(e.getParameter(), "oneTimeCode")) {
					result.errorCode = 20;
				} else if (e.getErrorCode() == ErrorCode.AUTH_EXPIRED && TextUtils.equals(e.getParameter(), "authenticationToken")) {
					result.errorCode = 21;
				} else {
					result.errorCode = AuthRequestManager.getUserExceptionErrorCode(e);
				}
			} catch (SystemException e) {
				result.errorMessage = AuthRequestManager.getErrorMessage(e);
			} catch (TTransportException e) {
				result.errorCode = 8;
				result.errorMessage = AuthRequestManager.getErrorMessage(e);
			} catch (EvernoteServiceException e) {
				AuthRequestManager.LOG.error(e.toString(), e);
				result.errorMessage = AuthRequestManager.getErrorMessage(e);
				result.errorCode = 8;
			} catch (Exception e) {
				AuthRequestManager.LOG.error(e.toString(), e);
				result.errorMessage = AuthRequestManager.getErrorMessage(e);
			} catch (Throwable e) {
				AuthRequestManager.LOG.error(e.toString(), e);
				result.errorMessage = AuthRequestManager.getErrorMessage(e);
			}
			// Any captured message forces status false; a UserException sets only a code, so
			// status keeps its earlier value there.
			if (result.errorMessage != null) {
				result.status = false;
			}
			if (result.status) {
				EvernoteSession session = result.session;
				if (session != null) {
					// An exception while building LoginInfo or filling the notebook reaches the
					// outer catch and becomes a failed login.
					LoginInfo loginInfo = new LoginInfo(true, session.getUser().getUsername(), null, request.key, null, null, request.attempts);
					result.loginInfo = loginInfo;

					owner.fillDefaultNotebook(result.loginInfo, session);
				}
			} else {
				AuthRequestManager.LOG.warn("error completing two factor login");
			}
		} catch (Exception e) {
			AuthRequestManager.LOG.error("error completing two factor login", e);
			result.status = false;
			result.errorMessage = e.toString();
		}
		((ResponseHolder)owner.requestResults.get(request)).response = result;
	}
}
