/*
 * Click handler that opens the Wi-Fi settings screen from EncounterLocationJSActivity, whatever
 * view was clicked; it does not finish the activity.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class EncounterBackClickListener implements View.OnClickListener {

	final EncounterLocationJSActivity activity;

	EncounterBackClickListener(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	public final void onClick(View view) {
		AppUtils.openWifiSettings(activity);
	}
}
