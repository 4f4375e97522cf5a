/*
 * Cancel button of the Google contacts sync prompt: it still syncs the encounter to the address
 * book with the chosen account, as when that option is off.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

final class SyncCancelListener implements DialogInterface.OnClickListener {
    final EncounterSyncDialogListener parent;
    SyncCancelListener(EncounterSyncDialogListener p) {
        parent = p;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        parent.fragment.syncer.syncToAddressBook(302, parent.fragment.encounterId
                , parent.fragment.accountName, false, true);
    }
}
