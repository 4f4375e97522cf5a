package com.evernote.hello.ui.social;

/**
 * Handler to receive LinkedIn authorization results
 * 
 */
public interface LinkedInAuthCallback {
	/**
	 * Returns authentication result. If both parameters are not null we assume that authentication succeed.
	 * 
	 * @param token
	 * @param verifier
	 */
	void onAuthResult(org.scribe.model.Token token,org.scribe.model.Verifier verifier);
}
