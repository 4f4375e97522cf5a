package com.evernote.client.auth;

/**
 * A two-factor sign-in request: the service host as key, the username and the one-time code
 * (password).
 */
final class CredentialResponse extends BaseResponse {

	public final String username;

	public final String password;

	public int attempts;

	CredentialResponse(String url, String username, String password) {
		super(8, url);
		this.username = username;
		this.password = password;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new Object[] {super.hashCode(), username, password});
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}
		CredentialResponse other = (CredentialResponse) o;
		return java.util.Arrays.equals(new Object[] {username, password},
				new Object[] {other.username, other.password});
	}
}
