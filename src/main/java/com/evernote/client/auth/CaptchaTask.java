/*
 * Downloads a captcha image and publishes a CaptchaResult under the request in the owner's
 * requestResults, which must already hold a ResponseHolder for it. The request's key serves as the
 * base URL and its username as the path.
 */
package com.evernote.client.auth;

import android.graphics.BitmapFactory;

final class CaptchaTask implements Runnable {

	final AuthRequestManager owner;

	final UsernameKey request;

	CaptchaTask(AuthRequestManager owner, UsernameKey request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public final void run() {
		CaptchaResult result = new CaptchaResult();
		try {
			byte[] bytes = AuthRequests.downloadBytes(owner.accountManager.getHttpClient(), request.key, request.username);
			if (bytes == null || bytes.length <= 0) {
				result.status = false;
			} else {
				// BitmapFactory returns null for bytes it can't decode, so a successful status can
				// still carry a null bitmap.
				result.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				result.status = true;
			}
		} catch (Exception e) {
			AuthRequestManager.LOG.error("error geting registration urls", e);
			result.status = false;
		}
		((ResponseHolder)owner.requestResults.get(request)).response = result;
	}
}
