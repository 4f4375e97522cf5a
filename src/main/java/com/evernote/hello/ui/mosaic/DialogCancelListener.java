/*
 * When the dialog is cancelled, calls cancel on the dialog passed in, and ignores a null dialog.
 */
package com.evernote.hello.ui.mosaic;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final MosaicPresenter owner;

    DialogCancelListener(MosaicPresenter owner2)
    {
        this.owner = owner2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (dialog != null) {
            dialog.cancel();
        }
    }

}
