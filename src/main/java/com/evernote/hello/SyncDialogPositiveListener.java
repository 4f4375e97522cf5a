/*
 * Save button of the save-contacts dialog: it shows an indeterminate progress dialog that cannot
 * be cancelled and sends request 1005 through the activity's sync client.
 */
package com.evernote.hello;

import android.app.ProgressDialog;
import android.content.DialogInterface;

final class SyncDialogPositiveListener implements DialogInterface.OnClickListener {

	final SyncConfirmListener parent;

	SyncDialogPositiveListener(SyncConfirmListener syncconfirmlistener) {
		parent = syncconfirmlistener;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The dialog is stored on the activity because PeopleHandler dismisses it when handling
		// message 1005.
		parent.activity.progressDialog = new ProgressDialog(parent.context);
		parent.activity.progressDialog.setMessage(parent.context
				.getString(R.string.settings_google_accounts_sync_dialog_progress));
		parent.activity.progressDialog.setIndeterminate(true);
		// Not cancelable, so the back key cannot dismiss it.
		parent.activity.progressDialog.setCancelable(false);
		parent.activity.progressDialog.show();
		parent.activity.syncClient.sendRequest(1005);
	}
}
