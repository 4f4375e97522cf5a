package com.evernote.hello;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class CancelClickListener2 implements View.OnClickListener {

	final EncounterLocationJSActivity activity;

	CancelClickListener2(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	/**
	 * Hides the keyboard before finishing with RESULT_CANCELED and no result data.
	 */
	public final void onClick(View view) {
		AppUtils.hideKeyboard(activity.getApplicationContext(), activity.placeDropdown);
		activity.setResult(0);
		activity.finish();
	}
}
