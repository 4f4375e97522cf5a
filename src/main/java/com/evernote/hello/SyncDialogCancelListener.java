/*
 * Starts the PeopleActivity sync when the save-contacts confirmation dialog built by
 * SyncConfirmListener is cancelled.
 */
package com.evernote.hello;

import android.content.DialogInterface;

final class SyncDialogCancelListener implements DialogInterface.OnCancelListener {

	final SyncConfirmListener parent;

	SyncDialogCancelListener(SyncConfirmListener syncconfirmlistener) {
		parent = syncconfirmlistener;
	}

	public final void onCancel(DialogInterface dialog) {
		parent.activity.startSync();
	}
}
