/*
 * Holds one static Android Context that StartSyncCommand needs before starting sync.
 */
package com.evernote.client.andrcli;

import android.content.Context;

public final class AppContextHolder {

	static Context appContext = null;
	
	
	public static void setContext(Context ctx) {
		AppContextHolder.appContext = ctx;
	}

}
