package com.evernote.client.auth;

/**
 * A registration request: the bootstrap URL as key, then the email (token), username (host),
 * password (path), submit path (query) and captcha answer (label).
 */
final class TokenResponse extends BaseResponse {

	public final String token;

	public final String host;

	public final String path;

	public final String query;

	public final String label;

	TokenResponse(String url, String token, String host, String path, String query, String label) {
		super(3, url);
		this.token = token;
		this.host = host;
		this.path = path;
		this.query = query;
		this.label = label;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new Object[] {super.hashCode(), token, host, path, query, label});
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}
		TokenResponse other = (TokenResponse) o;
		return java.util.Arrays.equals(new Object[] {token, host, path, query, label},
				new Object[] {other.token, other.host, other.path, other.query, other.label});
	}
}
