/*
 * Leaves the location screen without a result: it hides the keyboard from the place dropdown, sets
 * result code 0 (Activity.RESULT_CANCELED) and finishes.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

/**
 * The Cancel item of EncounterLocationJSActivity's action bar (CancelClickListener is
 * EncounterLocationAutoNaviActivity's).
 */
final class JSCancelClickListener implements View.OnClickListener {

	final EncounterLocationJSActivity activity;

	JSCancelClickListener(EncounterLocationJSActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		AppUtils.hideKeyboard(activity.getApplicationContext(), activity.placeDropdown);
		activity.setResult(0);
		activity.finish();
	}
}
