/*
 * Submits a sign-up through AuthRequests.signUp and publishes an ErrorResponse under params in
 * requestResults. The params fields query, token, host, path and label go in that order as
 * signUp's submit path, email, username, password and captcha. On success an optional
 * setPasswordUrl is kept in reason. On failure the server's errors array becomes error indexes,
 * and any exception leaves the single index 18.
 */
package com.evernote.client.auth;

import org.json.JSONObject;

final class RegisterTask implements Runnable {

	final AuthRequestManager owner;

	final String baseUrl;

	final TokenResponse params;

	final String code;

	final String key;

	RegisterTask(AuthRequestManager owner, String baseUrl, TokenResponse params, String code, String key) {
		this.owner = owner;
		this.baseUrl = baseUrl;
		this.params = params;
		this.code = code;
		this.key = key;
	}

	@Override
	public final void run() {
		ErrorResponse result = new ErrorResponse();
		try {
			JSONObject jsonResponse = AuthRequests.signUp(owner.accountManager.getHttpClient(), baseUrl, params.query, params.token, params.host, params.path, params.label,
					code);
			if (jsonResponse.getBoolean("success")) {
				AuthRequestManager.LOG.trace();
				if (jsonResponse.has("setPasswordUrl")) {
					result.reason = jsonResponse.getString("setPasswordUrl");
				}
				result.status = true;
			} else {
				AuthRequestManager.LOG.trace();
				result.status = false;
				result.errorIndexes = AuthRequestManager.convertRegisterErrors(jsonResponse.getJSONArray("errors"));
				AuthRequestManager.LOG.warn("error registering new user");
			}
		} catch (Exception e) {
			AuthRequestManager.LOG.error("error registering new user", e);
			result.status = false;
			result.errorIndexes = new int[]{
					18
			};
		}
		((ResponseHolder)owner.requestResults.get(params)).response = result;
	}
}
