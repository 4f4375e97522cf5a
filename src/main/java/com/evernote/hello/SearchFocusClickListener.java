/*
 * Click handler that hides the map and makes the clicked view focusable in touch mode when it is
 * not already focusable.
 */
package com.evernote.hello;

import android.view.View;

final class SearchFocusClickListener implements View.OnClickListener {

	final EncounterLocationJSActivity activity;

	SearchFocusClickListener(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	public final void onClick(View view) {
		activity.setShowMap(false);
		if (!view.isFocusable()) {
			view.setFocusableInTouchMode(true);
		}
	}
}
