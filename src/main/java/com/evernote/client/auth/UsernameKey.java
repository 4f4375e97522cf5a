package com.evernote.client.auth;

final class UsernameKey extends BaseResponse {

	public UsernameKey(String keyType, String username1) {
		super(7, keyType);
		username = username1;
	}

	@Override
	public final int hashCode() {
		int i = super.hashCode();
		String s = username;
		int j;
		if (s == null) {
			j = 0;
		} else {
			j = s.hashCode();
		}
		return j + i * 31;
	}

	@Override
	public final boolean equals(Object o) {
		boolean flag = true;
		if (this == o) {
			return flag;
		}
		if (!super.equals(o)) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		UsernameKey usernamekey = (UsernameKey)o;
		if (username == null) {
			flag = usernamekey.username == null;
		} else {
			flag = username.equals(usernamekey.username);
		}
		return flag;
	}

	public String username;
}
