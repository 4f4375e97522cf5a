/*
 * Builds, once when the class loads, a table indexed by ErrorCode ordinal: 1 for INVALID_AUTH, 2
 * for PERMISSION_DENIED, 3 for AUTH_EXPIRED and 0 for every other constant.
 */
package com.evernote.client.auth;

import com.evernote.api.type.ErrorCode;

/**
 * Lookup table from error code ordinals to switch case indices
 */
final class ErrorCodeSwitchMap {

	final static int[] map;
	static {
		int[] ordinals = new int[ErrorCode.values().length];
		// Each entry has its own try, so a constant missing at run time leaves only its own slot
		// at 0.
		try {
			ordinals[ErrorCode.INVALID_AUTH.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			;
		}
		try {
			ordinals[ErrorCode.PERMISSION_DENIED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			;
		}
		try {
			ordinals[ErrorCode.AUTH_EXPIRED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			;
		}

		map = ordinals;
	}
}
