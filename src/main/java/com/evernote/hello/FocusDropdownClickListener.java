/*
 * Click handler on EncounterLocationActivity that makes the clicked view focusable in touch mode,
 * opens the address search dropdown if it is closed, and shows the keyboard after a delay.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class FocusDropdownClickListener implements View.OnClickListener {

	final EncounterLocationActivity activity;

	FocusDropdownClickListener(EncounterLocationActivity encounterlocationactivity) {
		activity = encounterlocationactivity;
	}

	public final void onClick(View view) {
		if (!view.isFocusable()) {
			view.setFocusableInTouchMode(true);
		}
		// The isPopupShowing check keeps an already open dropdown from being reopened.
		if (!activity.addressSearch.isPopupShowing()) {
			activity.addressSearch.showDropDown();
		}
		AppUtils.showKeyboardDelayed(activity.getApplicationContext(), activity.addressSearch);
	}
}
