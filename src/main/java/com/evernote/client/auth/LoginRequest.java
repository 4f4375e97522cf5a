/*
 * Request key for a password login, carrying username, password and a mode that starts at 0;
 * equality and hashing extend the parent's with all three, so identical logins compare equal as
 * map keys.
 */
package com.evernote.client.auth;

final class LoginRequest extends BaseResponse {

	public LoginRequest(String key, String username1, String password1) {
		super(5, key);
		username = username1;
		password = password1;
		mode = 0;
	}

	@Override
	public final int hashCode() {
		// Computes ((super*31 + password)*31 + mode)*31 + username, with null strings counting as
		// 0; e.g. super 1, null password, mode 0 and null username give 29791.
		int result = super.hashCode();
		int h1 = result * 31;
		int h2 = this.password == null ? 0 : this.password.hashCode();
		result = h1 + h2;

		result = result * 31;
		result = result + this.mode;
		result = result * 31;
		result = result + (this.username == null ? 0 : this.username.hashCode());

		return result;
	}

	@Override
	public final boolean equals(Object o) {
		boolean flag;
		flag = true;
		if (this == o) {
			return flag;
		}
		if (!super.equals(o)) {
			return false;
		}

		// The class check after super.equals keeps a LoginRequest from equaling another
		// BaseResponse subclass with the same base fields.
		if (getClass() != o.getClass()) {
			return false;
		}

		LoginRequest loginrequest = (LoginRequest)o;
		if (password == null) {
			if (loginrequest.password != null) {
				return false;
			}
		} else if (!password.equals(loginrequest.password)) {
			return false;
		}

		if (mode != loginrequest.mode) {
			return false;
		}

		if (username == null) {
			flag = loginrequest.username == null;
		} else {
			flag = username.equals(loginrequest.username);
		}

		return flag;
	}

	public String password;

	public int mode;

	public String username;
}
