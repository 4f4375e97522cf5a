/*
 * Performs a password login through the owner's createLoginResult and publishes a
 * PasswordLoginResult under the request in requestResults. When a session comes back, it attaches
 * a LoginInfo naming the session user, or the requested username if the session has no user. An
 * authenticated session is logged as needing two-factor and left for a later step; otherwise the
 * owner fills the default notebook. An exception gives status false with its text as errorMessage.
 */
package com.evernote.client.auth;

import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;

final class LoginInternalTask implements Runnable {

	final AuthRequestManager owner;

	final LoginRequest request;

	LoginInternalTask(AuthRequestManager owner, LoginRequest request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public final void run() {
		PasswordLoginResult result = new PasswordLoginResult();
		try {
			// The returned result replaces the local one; if createLoginResult throws, the empty
			// result made above is the one marked failed.
			result = owner.createLoginResult(request.key, request.mode, request.username, request.password);
			if (result.status) {
				EvernoteSession session = result.session;
				if (session != null) {
					String authoraztionToken = session.getUser() == null ? request.username : session.getUser().getUsername();
					result.loginInfo = new LoginInfo(true, authoraztionToken, null, request.key, null, null, request.mode);

					if (session.isAuthenticated()) {
						AuthRequestManager.LOG.debug("loginInternal - looks like Two Factor is required");
					} else {
						AuthRequestManager.LOG.debug("loginInternal - success!");

						owner.fillDefaultNotebook(result.loginInfo, session);
					}
				}
			} else {
				AuthRequestManager.LOG.warn("error logging in user");
			}
		} catch (Exception e) {
			AuthRequestManager.LOG.error("error logging in user", e);
			result.status = false;
			result.errorMessage = e.toString();
		}
		((ResponseHolder)owner.requestResults.get(request)).response = result;
	}
}
