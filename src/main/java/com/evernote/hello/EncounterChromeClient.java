/*
 * WebChromeClient for the encounter map page that holds a reference to its activity. Both
 * overrides pass straight to the platform defaults, so geolocation prompts and JavaScript alerts
 * behave as in a plain WebChromeClient.
 */
package com.evernote.hello;

import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class EncounterChromeClient extends WebChromeClient {

	final EncounterLocationJSActivity activity;

	EncounterChromeClient(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	public final void onGeolocationPermissionsShowPrompt(String s,
			GeolocationPermissions.Callback callback) {
		super.onGeolocationPermissionsShowPrompt(s, callback);
	}

	public final boolean onJsAlert(WebView webview, String s, String s1,
			JsResult jsresult) {
		return super.onJsAlert(webview, s, s1, jsresult);
	}
}
