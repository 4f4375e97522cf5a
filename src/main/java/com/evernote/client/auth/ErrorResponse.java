package com.evernote.client.auth;

/**
 * The result of a registration: on success reason may hold the URL to set a password; on failure
 * errorIndexes holds one code per error.
 */
public final class ErrorResponse extends StatusResponse {

	public String reason;

	public int[] errorIndexes;
}
