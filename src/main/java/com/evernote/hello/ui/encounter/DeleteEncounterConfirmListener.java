package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

/**
 * The Delete button of the dialog that the action bar's delete item opens
 * (DeleteEncounterClickListener): deletes the screen's encounter for good and leaves the screen.
 * DeleteConfirmListener is the Delete button for one meeting of the list.
 */
final class DeleteEncounterConfirmListener implements DialogInterface.OnClickListener {
    final DeleteEncounterClickListener parent;
    DeleteEncounterConfirmListener(DeleteEncounterClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, then the delete is sent to the syncer and the screen is
        // left.
        dialog.dismiss();
        parent.fragment.syncer.requestUpdateContactField(-1, parent.fragment.encounter, Boolean.valueOf(true));
        parent.fragment.activity.onBackPressed();
    }
}
