package com.evernote.client.auth;

/**
 * The result of a password reset: on failure errorCodes holds one code per error.
 */
public final class ErrorCodesResponse extends StatusResponse {

	public int[] errorCodes;
}
