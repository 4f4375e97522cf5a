/*
 * Bundles a token and verifier into one message object, which the connect handler's case 3
 * unpacks.
 */
package com.evernote.hello.ui.social;

/**
 * Utility class to store FB results
 */
final class FacebookPendingAuth {
	public org.scribe.model.Token token;
	public org.scribe.model.Verifier verifier;
	final FacebookConnectHelper helper;

	public FacebookPendingAuth(FacebookConnectHelper helper, org.scribe.model.Token token, org.scribe.model.Verifier verifier) {
		this.helper = helper;
		this.token = token;
		this.verifier = verifier;
	}
}
