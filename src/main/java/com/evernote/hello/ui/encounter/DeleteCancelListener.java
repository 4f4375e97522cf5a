/*
 * Negative button of the delete-encounter confirmation dialog; it only cancels the dialog, so the
 * encounter is left untouched.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteEncounterClickListener parent;
    DeleteCancelListener(DeleteEncounterClickListener p) {
        parent = p;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
