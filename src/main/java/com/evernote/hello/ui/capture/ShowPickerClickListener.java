/*
 * Opens the photo picker for a PictureViewFragment, with options taken from the fragment's fields
 * plus the remove option. Picks go to the fragment's picture capture listener, and
 * PickerCancelListener re-enables the photo item if the dialog is cancelled.
 */
package com.evernote.hello.ui.capture;

import android.view.View;

import com.evernote.hello.ui.widgets.PhotoPickerDialogBuilder;

final class ShowPickerClickListener implements View.OnClickListener {
    
    final PictureViewFragment fragment;
    
    ShowPickerClickListener(PictureViewFragment fragment) {
        
        this.fragment = fragment;
    }
    
    public final void onClick(View v) {
        
        // The item is disabled first, so a second tap cannot open another picker while this one is
        // up.
        this.fragment.photoItem.setEnabled(false);
        
        PhotoPickerDialogBuilder builder = new PhotoPickerDialogBuilder(fragment.activity, fragment.asPictureCaptureListener(), new PickerCancelListener(this));
        
        builder.setItemMapEnabled(fragment.useSocialNetworks)
            .setIncludeRemove()
            .setPeopleOnly(fragment.ownerProfile)
            .setContactId(fragment.encounterId)
            .setProfileFilter(fragment.profileScreen)
            .show();
    }
}
