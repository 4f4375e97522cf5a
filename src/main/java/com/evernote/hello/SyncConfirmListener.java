/*
 * Applies the account choice once the user confirms. It removes existing Hello accounts, clears
 * the pending account prompt and stores the selected account name, type and save-contacts flag. If
 * saving is checked, a second dialog asks for confirmation: its save button shows progress and
 * sends request 1005, while its cancel button and back key start sync directly. If saving is
 * unchecked, sync starts at once.
 */
package com.evernote.hello;

import android.content.Context;
import android.content.DialogInterface;

import com.evernote.hello.rawcontact.ContactLinkUtils;
import com.evernote.hello.ui.dialog.SyncDialogBuilder;
import com.evernote.sdk.SettingsStore;

final class SyncConfirmListener implements DialogInterface.OnClickListener {

	final PeopleActivity activity;
	final Context context;

	SyncConfirmListener(PeopleActivity peopleactivity, Context context2) {
		activity = peopleactivity;
		context = context2;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Existing accounts are removed before the new settings are written, whatever the checkbox
		// says.
		ContactLinkUtils.removeAllHelloAccounts(PeopleApp.getAppContext());
		SettingsStore.setAccountPromptPending(false);
		// The name and type are the ones last set by AccountChoiceListener; if no item was tapped,
		// they keep whatever the activity held before.
		SettingsStore.setSyncToGoogleAccountName(activity.selectedAccountName);
		SettingsStore.setSyncToAccountType(activity.selectedAccountType);
		// Save-contacts is written either way, so unchecking the box turns an earlier choice off.
		SettingsStore.setSyncToGoogleAccount(activity.contactsSaveChecked);
		if (activity.contactsSaveChecked) {
			SyncDialogBuilder.newBuilder(context)
					.setTitle(R.string.settings_google_accounts_sync_dialog_tytle)
					.setMessage(R.string.settings_google_accounts_sync_dialog_label1)
					.setPositiveButton(R.string.save, new SyncDialogPositiveListener(this))
					.setNegativeButton(R.string.cancel, new SyncDialogNegativeListener(this))
					.setOnCancelListener(new SyncDialogCancelListener(this)).create().show();
		} else {
			activity.startSync();
		}
	}
}
