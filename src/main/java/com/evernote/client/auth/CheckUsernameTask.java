/*
 * Checks a username with the registration server and stores a UsernameCheckResult under key in the
 * owner's requestResults. status means the request completed: 200 marks the name free, and any
 * other code marks it taken and keeps that code, e.g. 409 gives taken=true, errorCode=409. An
 * exception leaves status false.
 */
package com.evernote.client.auth;

final class CheckUsernameTask implements Runnable {

	final AuthRequestManager owner;

	final String username;

	final String baseUrl;

	final BaseResponse key;

	CheckUsernameTask(AuthRequestManager owner, String username, String baseUrl, BaseResponse key) {
		this.owner = owner;
		this.username = username;
		this.baseUrl = baseUrl;
		this.key = key;
	}

	@Override
	public final void run() {
		UsernameCheckResult result = new UsernameCheckResult();
		result.username = username;
		try {
			int usernameStatusCode = AuthRequests.checkUsername(owner.accountManager.getHttpClient(), baseUrl, username);
			result.status = true;
			if (usernameStatusCode == 200) {
				result.taken = false;
			} else {
				result.taken = true;
				result.errorCode = usernameStatusCode;
			}
		} catch (Exception e) {
			AuthRequestManager.LOG.error("error geting registration urls", e);
			result.status = false;
		}
		((ResponseHolder)owner.requestResults.get(key)).response = result;
	}
}
