/*
 * Handles the No button of the logout confirmation dialog: it only cancels the dialog, so the
 * logout goes no further.
 */
package com.evernote.hello.ui.mosaic;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
    final LogoutClickListener parent;

    CancelDialogListener(LogoutClickListener parentClick)
    {
        parent = parentClick;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
