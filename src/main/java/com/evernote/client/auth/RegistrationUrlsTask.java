/*
 * Asks the server for registration details through AuthRequests.createUser and publishes a
 * VersionResponse under key in requestResults; captchaPath becomes createUser's optional code
 * field. The JSON must hold version, captcha and submit strings. A missing one throws from
 * getString and, like any other exception, gives status false with the exception text in
 * errorMessage.
 */
package com.evernote.client.auth;

import org.json.JSONObject;

final class RegistrationUrlsTask implements Runnable {

	final AuthRequestManager owner;

	final String baseUrl;

	final String captchaPath;

	final BaseResponse key;

	RegistrationUrlsTask(AuthRequestManager owner, String baseUrl, String captchaPath, BaseResponse key) {
		this.owner = owner;
		this.baseUrl = baseUrl;
		this.captchaPath = captchaPath;
		this.key = key;
	}

	@Override
	public final void run() {
		VersionResponse result = new VersionResponse();
		try {
			JSONObject response = AuthRequests.createUser(owner.accountManager.getHttpClient(), baseUrl, captchaPath);

			String version = response.getString("version");
			String captchaUrl = response.getString("captcha");
			String submitUrl = response.getString("submit");

			result.status = true;
			result.clientVersion = version;
			result.captchaUrl = captchaUrl;
			result.registerUrl = submitUrl;
		} catch (Exception e) {
			AuthRequestManager.LOG.error("error geting registration urls", e);
			result.status = false;
			result.errorMessage = e.toString() + " " + e.getMessage();
		}
		((ResponseHolder)owner.requestResults.get(key)).response = result;
	}
}
