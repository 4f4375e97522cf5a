package com.evernote.client.auth;

/**
 * Where a worker puts the result of a request; waiters lock on the holder.
 */
final class ResponseHolder {

	volatile StatusResponse response;
}
