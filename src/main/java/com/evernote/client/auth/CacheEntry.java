/*
 * Wraps a result with its creation time and a fixed 900000 ms (15 minute) lifetime; isFresh holds
 * while less than that has passed, e.g. 899999 ms after creation but not at 900000.
 */
package com.evernote.client.auth;

/**
 * Cache
 */
final class CacheEntry {

	public CacheEntry(StatusResponse result) {
		this.result = result;
		ttlMillis = 900000L;
		timestampMillis = System.currentTimeMillis();
	}

	public final boolean isFresh() {
		return System.currentTimeMillis() - timestampMillis < ttlMillis;
	}

	public StatusResponse result;

	public long ttlMillis;

	public long timestampMillis;
}
