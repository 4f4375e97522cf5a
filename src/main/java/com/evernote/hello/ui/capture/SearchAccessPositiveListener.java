/*
 * Positive button of the fill-profile dialog: closes the dialog, sets the show-owner setting to
 * true, and goes back from the search screen.
 */
package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

import com.evernote.sdk.SettingsStore;

final class SearchAccessPositiveListener implements DialogInterface.OnClickListener {
    
    final SearchItemClickListener parent;
    
    SearchAccessPositiveListener(SearchItemClickListener parent) {
        
        this.parent = parent;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        if(dialog != null) {
            
            dialog.dismiss();
        }
        
        // The setting is saved before onBackPressed, so it is already stored when back navigation
        // runs.
        SettingsStore.setShowOwner(this.parent.fragment.activity, true);
        this.parent.fragment.activity.onBackPressed();
    }
}
