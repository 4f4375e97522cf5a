/*
 * Cancel listener for the fill-profile dialog opened from a search result. It calls cancel on the
 * dialog again when one is passed, and does nothing for null.
 */
package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

final class SearchAccessCancelListener implements DialogInterface.OnCancelListener {
    
    final SearchItemClickListener parent;
    
    SearchAccessCancelListener(SearchItemClickListener parent) {
        
        this.parent = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        
        if(dialog != null) {
            
            dialog.cancel();
        }
    }
}
