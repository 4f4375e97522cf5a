package com.evernote.client.auth;

/**
 * A queued auth request, keyed by its type and URL: equal requests share one result. callback is
 * the task a worker runs for it.
 */
class BaseResponse {

	final int type;

	final String key;

	Runnable callback;

	BaseResponse(int type) {
		this(type, null);
	}

	BaseResponse(int type, String key) {
		this.type = type;
		this.key = key;
	}

	@Override
	public int hashCode() {
		return type * 31 + (key == null ? 0 : key.hashCode());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		BaseResponse other = (BaseResponse) o;
		return type == other.type && (key == null ? other.key == null : key.equals(other.key));
	}
}
