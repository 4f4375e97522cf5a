/*
 * Negative button of the photo removal alert: it cancels the dialog and, when the dialog was
 * opened with an action item, re-enables that item so it can be used again.
 */
package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

final class RemoveAllCancelListener implements DialogInterface.OnClickListener {
    
    final RemoveAllPhotosDialogTask parent;
    
    RemoveAllCancelListener(RemoveAllPhotosDialogTask parent) {
        
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        dialog.cancel();
        
        if(this.parent.action != null) {
            
            parent.action.setEnabled(true);
        }
    }
}
