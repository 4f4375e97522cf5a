/*
 * Save button of the Google contacts sync prompt. It creates a progress dialog with the sync
 * message, stores it in the fragment's saveDialog field and shows it, then requests an address
 * book sync.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

import com.evernote.hello.R;

final class SyncConfirmListener implements DialogInterface.OnClickListener {
    final EncounterSyncDialogListener parent;
    SyncConfirmListener(EncounterSyncDialogListener p) {
        parent = p;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        parent.fragment.saveDialog = parent.fragment.createDialog(
                13
                , parent.fragment.activity.getString(
                        R.string.settings_google_accounts_sync_dialog_progress));
        parent.fragment.saveDialog.show();
        parent.fragment.syncer.requestAddressBookSync(303);
    }
}
