/*
 * Request key pairing a username with the parent's key string; equality and hashing add username
 * to the parent's, and a null username matches only another null.
 */
package com.evernote.client.auth;

final class UsernameKey extends BaseResponse {

	public UsernameKey(String keyType, String name) {
		super(7, keyType);
		username = name;
	}

	@Override
	public final int hashCode() {
		// Hash is super*31 + username hash, with null counting as 0; e.g. super 2 with a null name
		// gives 62.
		int i = super.hashCode();
		String name = username;
		int j;
		if (name == null) {
			j = 0;
		} else {
			j = name.hashCode();
		}
		return j + i * 31;
	}

	@Override
	public final boolean equals(Object o) {
		boolean equal = true;
		if (this == o) {
			return equal;
		}
		if (!super.equals(o)) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		UsernameKey other = (UsernameKey)o;
		if (username == null) {
			equal = other.username == null;
		} else {
			equal = username.equals(other.username);
		}
		return equal;
	}

	public String username;
}
