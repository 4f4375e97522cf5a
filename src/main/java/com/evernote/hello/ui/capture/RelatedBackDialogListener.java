/*
 * Dialog button that discards the related contact: it clears every form field before asking the
 * activity to go back, so no edits remain in the container.
 */
package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

class RelatedBackDialogListener implements DialogInterface.OnClickListener {

    final CaptureRelatedEncounterFragment fragment;

    RelatedBackDialogListener(CaptureRelatedEncounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.contactContainer.clearFields();
        fragment.activity.onBackPressed();
    }
}
