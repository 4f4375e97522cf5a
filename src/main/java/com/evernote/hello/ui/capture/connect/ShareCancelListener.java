/*
 * Handles the dialog's not-now button by doing nothing, so the join is skipped and sharing stays
 * disallowed.
 */
package com.evernote.hello.ui.capture.connect;

import android.content.DialogInterface;

final class ShareCancelListener implements DialogInterface.OnClickListener {
    
    final JoinClickListener owner;
    
    ShareCancelListener(JoinClickListener callback) {
        owner = callback;
    }
        
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
