package com.evernote.hello.ui.social;

/**
 * Listener for the authenticaiton
 */
public interface FacebookAuthCallback {
	/**
	 * Authentication result. If that succeed then token and verifier are not null.
	 * Otherwise it fails
	 * 
	 * @param token
	 *            is an access token
	 * @param verifier
	 *            is a verifier to access the API
	 */
	void onAuthResult(org.scribe.model.Token token, org.scribe.model.Verifier verifier);
}
