/*
 * Centres the map on the activity's stored coordinates each time the web view finishes loading a
 * page, so the page exists before centerMap is called.
 */
package com.evernote.hello;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class EncounterWebViewClient extends WebViewClient {

	final EncounterLocationJSActivity activity;

	EncounterWebViewClient(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	public final void onPageFinished(WebView webview, String s) {
		activity.centerMap(activity.latitude, activity.longitude);
	}
}
