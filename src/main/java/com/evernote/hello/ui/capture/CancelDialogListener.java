package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

/**
 * Implements a click listener for the dialog.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {

    final CaptureNewFragment fragment;

    CancelDialogListener(CaptureNewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The user clicked on one of the dialog options.
     *
     * @param dialog The dialog.
     * @param which The button that was clicked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
      // Any button just cancels the dialog; the fragment reference is not used here.
      dialog.cancel();
    }

}
