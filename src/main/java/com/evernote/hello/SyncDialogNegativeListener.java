/*
 * Cancel button of the save-contacts confirmation dialog: it skips the progress step and starts
 * the PeopleActivity sync directly.
 */
package com.evernote.hello;

import android.content.DialogInterface;

final class SyncDialogNegativeListener implements DialogInterface.OnClickListener {

	final SyncConfirmListener parent;

	SyncDialogNegativeListener(SyncConfirmListener syncconfirmlistener) {
		parent = syncconfirmlistener;
	}

	public final void onClick(DialogInterface dialog, int which) {
		parent.activity.startSync();
	}
}
