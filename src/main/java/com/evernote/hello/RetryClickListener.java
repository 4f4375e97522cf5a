/*
 * Click handler that hides the keyboard from the place dropdown and then asks
 * EncounterLocationJSActivity to retry.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class RetryClickListener implements View.OnClickListener {

	final EncounterLocationJSActivity activity;

	RetryClickListener(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	public final void onClick(View view) {
		AppUtils.hideKeyboard(activity.getApplicationContext(), activity.placeDropdown);
		activity.retry();
	}
}
