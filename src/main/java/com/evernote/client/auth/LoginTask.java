/*
 * Performs a password login through the owner's createLoginResult and publishes a
 * PasswordLoginResult under the request in requestResults. For a completed login whose session is
 * not authenticated, it loads the stored account for the username and key and refreshes its
 * LoginInfo from the session. It then persists the account and passes the session user and URLs to
 * AccountStore.onUserInfoUpdated. An authenticated session is logged as needing two-factor and
 * gets no account update; an exception gives status false with its text.
 */
package com.evernote.client.auth;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;

final class LoginTask implements Runnable {

	final AuthRequestManager owner;

	final LoginRequest request;

	LoginTask(AuthRequestManager owner, LoginRequest request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public final void run() {
		PasswordLoginResult result = new PasswordLoginResult();
		try {
			result = owner.createLoginResult(request.key, request.mode, request.username, request.password);
			if (result.status) {
				EvernoteSession session = result.session;
				if (session != null) {
					if (session.isAuthenticated()) {
						AuthRequestManager.LOG.debug("loginNewPasswdInternal - looks like Two Factor is required");
					} else {
						AuthRequestManager.LOG.debug("loginNewPasswdInternal - success!");
						// If getAccount returns null, the exception from the next line is caught
						// below and reported as a failed login.
						AccountInfo accountInfo = AccountStore.getInstance().getAccount(request.username, request.key);
						LoginInfo loginInfo = accountInfo.getLoginInfo();
						loginInfo.updateFromSession(session);
						// Persisting comes before onUserInfoUpdated, so the stored account already
						// holds the session details when the store is notified.
						accountInfo.persist();
						result.loginInfo = loginInfo;

						String before = "Account info update before: " + accountInfo;
						AuthRequestManager.LOG.debug(before);
						AccountStore.getInstance().onUserInfoUpdated(loginInfo, session.getUser(), session.getNoteStoreUrl(), session
								.getWebPrefixUrl());
						String after = "Account info update after: " + accountInfo;
						AuthRequestManager.LOG.debug(after);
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
