/*
 * Account-choice button for syncing the encounter. It saves the chosen account name and type, then
 * either asks a second confirmation for Google contacts sync, answered by SyncConfirmListener or
 * SyncCancelListener, or syncs the encounter to the address book at once.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

import com.evernote.hello.R;
import com.evernote.hello.ui.dialog.SyncDialogBuilder;
import com.evernote.sdk.SettingsStore;

final class EncounterSyncDialogListener implements DialogInterface.OnClickListener {
    final EncounterFragment fragment;
    EncounterSyncDialogListener(EncounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsStore.setSyncToGoogleAccountName(fragment.accountName);
        SettingsStore.setSyncToAccountType(fragment.accountType);
        if (fragment.saveToGoogleContacts) {
            // Only reached when the flag is true, so this always stores true.
            SettingsStore.setSyncToGoogleAccount(fragment.saveToGoogleContacts);
            SyncDialogBuilder.newBuilder(fragment.activity)
                    .setTitle(R.string.settings_google_accounts_sync_dialog_tytle)
                    .setMessage(R.string.settings_google_accounts_sync_dialog_label1)
                    .setPositiveButton(R.string.save, new SyncConfirmListener(this))
                    .setNegativeButton(R.string.cancel, new SyncCancelListener(this))
                    .create().show();
        } else {
            // SyncCancelListener makes this same call, so cancelling the second dialog ends the
            // same way as this branch.
            fragment.syncer.syncToAddressBook(302, fragment.encounterId
                    , fragment.accountName, false, true);
        }
    }
}
