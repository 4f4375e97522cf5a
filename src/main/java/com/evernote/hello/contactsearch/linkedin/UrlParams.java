/*
 * Wraps URLEncoder with a fixed UTF-8 charset. On any exception it logs the value and returns null
 * instead of throwing, so callers must handle a null result.
 */
package com.evernote.hello.contactsearch.linkedin;

import android.util.Log;

import java.net.URLEncoder;

public class UrlParams {
	private static final String TAG = UrlParams.class.getSimpleName();
	
	public static String encode(String value) {
		return encodeImpl(value, "UTF-8");
	}

	private static String encodeImpl(String value, String charset) {
		try {
			String encoded = URLEncoder.encode(value, charset);
			return encoded;
		} catch (Exception e) {
			Log.e(TAG, "error encoding params '" + value + "': "
					+ e);
		}
		return null;
	}
}
