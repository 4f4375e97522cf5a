package com.evernote.client.auth;

/**
 * The registration URLs: the server's version, the captcha path and the path to submit to.
 */
public final class VersionResponse extends StatusResponse {

	public String clientVersion;

	public String captchaUrl;

	public String registerUrl;

	public String errorMessage;
}
