package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

/**
 * Implements a click listener for the dialog.
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {

    final CaptureNewFragment fragment;

    ExitDialogListener(CaptureNewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The user clicked on one of the dialog options.
     *
     * @param dialogInterface The dialog.
     * @param id The button that was clicked.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
      // For any button, changes are discarded first and then the activity's back action runs.
      this.fragment.leaveAllowed = true;
      this.fragment.activity.onBackPressed();
    }

}
