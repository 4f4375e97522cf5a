/*
 * Writes formatted debug lines to the Android log when TagDao.logLevel permits debug.
 */
package com.evernote.client.dao2;

import android.util.Log;

public final class DebugLog {
	static void log(String f, Object ... varargs) {
		if (TagDao.logLevel <= Log.DEBUG) {
			Log.d(DebugLog.class.getSimpleName(), String.format(f, varargs));
		}
	}
}
