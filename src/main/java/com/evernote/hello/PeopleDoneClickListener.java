/*
 * Dialog button handler that starts the PeopleActivity sync for whichever button it is attached
 * to.
 */
package com.evernote.hello;

import android.content.DialogInterface;

final class PeopleDoneClickListener implements DialogInterface.OnClickListener {

	final PeopleActivity activity;

	PeopleDoneClickListener(PeopleActivity peopleactivity) {
		activity = peopleactivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.startSync();
	}
}
