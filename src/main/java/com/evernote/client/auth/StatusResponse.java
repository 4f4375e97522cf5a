package com.evernote.client.auth;

/**
 * The result of an auth request: status is true when it succeeded.
 */
public class StatusResponse {

	public boolean status;

	@Override
	public String toString() {
		return getClass().getSimpleName() + " { status=" + status + " }";
	}
}
