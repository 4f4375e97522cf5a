/*
 * OK-button handler for the dialog RelatedSaveClickListener shows when name, email and phone are
 * all empty; it only dismisses the dialog.
 */
package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

class RelatedEmptyDataDismissListener implements DialogInterface.OnClickListener {

    final RelatedSaveClickListener saveClickListener;

    RelatedEmptyDataDismissListener(RelatedSaveClickListener saveClickListener) {
        this.saveClickListener = saveClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
