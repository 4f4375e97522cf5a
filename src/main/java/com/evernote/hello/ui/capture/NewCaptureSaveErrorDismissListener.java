/*
 * OK-button handler for the enter-some-data dialog raised by NewCaptureSaveClickListener; it only
 * dismisses the dialog so the form can still be edited.
 */
package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

class NewCaptureSaveErrorDismissListener implements DialogInterface.OnClickListener {

    final NewCaptureSaveClickListener saveClickListener;

    NewCaptureSaveErrorDismissListener(NewCaptureSaveClickListener saveClickListener) {
        this.saveClickListener = saveClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
