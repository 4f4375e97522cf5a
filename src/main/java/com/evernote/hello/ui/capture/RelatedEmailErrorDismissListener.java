/*
 * OK-button handler for the invalid-email dialog raised by RelatedSaveClickListener; it only
 * dismisses the dialog, leaving the form as it was for correction.
 */
package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

class RelatedEmailErrorDismissListener implements DialogInterface.OnClickListener {

    final RelatedSaveClickListener saveClickListener;

    RelatedEmailErrorDismissListener(RelatedSaveClickListener saveClickListener) {
        this.saveClickListener = saveClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
