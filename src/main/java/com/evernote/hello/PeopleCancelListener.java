/*
 * Starts the PeopleActivity contact sync when the dialog it listens to is cancelled, for example
 * with the back key.
 */
package com.evernote.hello;

import android.content.DialogInterface;

final class PeopleCancelListener implements DialogInterface.OnCancelListener {

	final PeopleActivity activity;

	PeopleCancelListener(PeopleActivity peopleactivity) {
		activity = peopleactivity;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.startSync();
	}
}
