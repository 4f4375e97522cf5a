/*
 * Runnable that shows an alert asking to confirm photo removal. The Remove button is handled by
 * RemovePhotoClickListener and the Cancel button by RemoveAllCancelListener. Both listeners reach
 * the fragment and the action item through this task, and the action item may be null.
 */
package com.evernote.hello.ui.capture;

import android.app.AlertDialog;

import com.evernote.hello.R;
import com.evernote.hello.actionbar.ActionItem;

final class RemoveAllPhotosDialogTask implements Runnable {
    
    final PictureViewFragment fragment;
    final ActionItem action;
    
    RemoveAllPhotosDialogTask(PictureViewFragment activity, ActionItem action) {
        
        this.fragment = activity;
        this.action = action;
    }
    
    public final void run() {
        
        new AlertDialog.Builder(this.fragment.activity)
            .setTitle(R.string.alert)
            .setMessage(R.string.remove_all_photos)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(R.string.remove, new RemovePhotoClickListener(this))
            .setNegativeButton(R.string.cancel, new RemoveAllCancelListener(this))
            .create()
            .show();
    }
}
