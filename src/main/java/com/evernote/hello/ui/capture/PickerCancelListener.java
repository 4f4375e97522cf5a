/*
 * Re-enables the photo action item when the photo picker dialog is cancelled, reversing the
 * disable that ShowPickerClickListener applies before opening the dialog.
 */
package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

final class PickerCancelListener implements android.content.DialogInterface.OnCancelListener {
    
    final ShowPickerClickListener parent;
    
    PickerCancelListener(ShowPickerClickListener parent) {
        
        this.parent = parent;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        
        parent.fragment.photoItem.setEnabled(true);
    }
}
