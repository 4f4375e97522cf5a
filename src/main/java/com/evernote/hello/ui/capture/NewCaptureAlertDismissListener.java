/*
 * Closes the dialog whose button was pressed, whatever button index arrives, and takes no other
 * action on the new-capture fragment.
 */
package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

class NewCaptureAlertDismissListener implements DialogInterface.OnClickListener {

    final CaptureNewFragment fragment;

    NewCaptureAlertDismissListener(CaptureNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
