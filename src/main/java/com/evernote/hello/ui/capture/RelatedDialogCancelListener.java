/*
 * Dialog button that cancels the dialog; unlike dismiss, cancel also triggers any cancel listener
 * set on it.
 */
package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

class RelatedDialogCancelListener implements DialogInterface.OnClickListener {

    final CaptureRelatedEncounterFragment fragment;

    RelatedDialogCancelListener(CaptureRelatedEncounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
