/*
 * Click listener that disables its action item and hands it to the fragment's postItemAction, so
 * further clicks cannot fire the same action until something enables it again.
 */
package com.evernote.hello.ui.capture;

import android.view.View;

import com.evernote.hello.actionbar.ActionItem;

final class PictureItemClickListener implements View.OnClickListener {
    
    final PictureViewFragment fragment;
    final ActionItem action;
    
    PictureItemClickListener(PictureViewFragment fragment, ActionItem action) {
        
        this.fragment = fragment;
        this.action = action;
    }
    
    public final void onClick(View v) {
        
        this.action.setEnabled(false);
        this.fragment.postItemAction(this.action);
    }
}
