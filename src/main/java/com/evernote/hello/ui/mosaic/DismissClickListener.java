/*
 * On any button click, dismisses a non-null dialog and then reports index 0 to the owner's
 * callbacks when they are set; a null dialog skips both steps.
 */
package com.evernote.hello.ui.mosaic;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    final MosaicPresenter owner;

    DismissClickListener(MosaicPresenter owner2)
    {
        this.owner = owner2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        if (dialog != null) {
            dialog.dismiss();
            if (owner.callbacks != null) {
                owner.callbacks.onDialogClick(0);
            }
        }
    }

}
