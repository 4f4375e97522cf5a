/*
 * Reports a username check: the name checked, whether it is taken and, when taken, the HTTP status
 * code the server returned.
 */
package com.evernote.client.auth;

public final class UsernameCheckResult extends StatusResponse {

	@Override
	public final String toString() {
		return super.toString() + " { username=" + username + "taken=" + taken + "error=" + errorCode + " }";
	}

	public int errorCode;

	public boolean taken;

	public String username;
}
