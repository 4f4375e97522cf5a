package com.evernote.hello.ui.social;

/**
 * Utility class to store FB results
 */
final class FacebookPendingAuth {
	/**
	 * Lets a token and verifier travel together in one Message obj.
	 */
	public b.b.d.i token;
	public b.b.d.k verifier;
	final FacebookConnectHelper helper;

	public FacebookPendingAuth(FacebookConnectHelper helper, b.b.d.i token, b.b.d.k verifier) {
		this.helper = helper;
		this.token = token;
		this.verifier = verifier;
	}
}
