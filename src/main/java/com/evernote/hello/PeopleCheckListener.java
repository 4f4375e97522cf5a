/*
 * Copies a checkbox's state into PeopleActivity.contactsSaveChecked, which SyncConfirmListener
 * later reads to decide whether contacts are saved.
 */
package com.evernote.hello;

import android.widget.CompoundButton;

final class PeopleCheckListener implements CompoundButton.OnCheckedChangeListener {

	final PeopleActivity activity;

	PeopleCheckListener(PeopleActivity peopleactivity) {
		activity = peopleactivity;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
		activity.contactsSaveChecked = flag;
	}
}
