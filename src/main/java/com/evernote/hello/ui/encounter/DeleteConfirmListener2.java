package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

final class DeleteConfirmListener2 implements DialogInterface.OnClickListener {
    final DeleteEncounterClickListener parent;
    DeleteConfirmListener2(DeleteEncounterClickListener p) {
        parent = p;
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
