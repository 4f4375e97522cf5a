/*
 * Requests a password reset email through AuthRequests.forgotPassword and publishes an
 * ErrorCodesResponse under key in requestResults. success true sets status; otherwise the errors
 * array is converted by the owner's convertResetPasswordErrors. Any exception, a missing success
 * or errors field included, gives status false with the single code 7.
 */
package com.evernote.client.auth;

import org.json.JSONObject;

final class ResetPasswordTask implements Runnable {

	final AuthRequestManager owner;

	final String baseUrl;

	final String username;

	final String email;

	final BaseResponse key;

	ResetPasswordTask(AuthRequestManager owner, String baseUrl, String username, String email, BaseResponse key) {
		this.owner = owner;
		this.baseUrl = baseUrl;
		this.username = username;
		this.email = email;
		this.key = key;
	}

	@Override
	public final void run() {
		ErrorCodesResponse result = new ErrorCodesResponse();
		try {
			JSONObject response = AuthRequests.forgotPassword(owner.accountManager.getHttpClient(), baseUrl, username, email);
			if (response.getBoolean("success")) {
				result.status = true;
			} else {
				result.status = false;
				result.errorCodes = owner.convertResetPasswordErrors(response.getJSONArray("errors"));
			}
		} catch (Exception e) {
			AuthRequestManager.LOG.error("error resetting password", e);
			result.status = false;
			result.errorCodes = new int[]{
					7
			};
		}

		((ResponseHolder)owner.requestResults.get(key)).response = result;
	}
}
