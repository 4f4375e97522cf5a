/*
 * Positive button of the removal alert. It deletes the photo at the fragment's current index,
 * drops its path, marks the fragment changed, and then either shows a neighbouring photo or leaves
 * the screen when none remain.
 */
package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

final class RemovePhotoClickListener implements DialogInterface.OnClickListener {
    
    final RemoveAllPhotosDialogTask parent;
        
    RemovePhotoClickListener(RemoveAllPhotosDialogTask parent) {
        
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        parent.fragment.getActionBar().hideMoreMenu();
        
        dialog.dismiss();
        
        if(this.parent.action != null) {
            
            this.parent.action.setEnabled(true);
        }
        
        // The path is read before remove so that deletePhoto gets the entry that is then dropped
        // from the list.
        parent.fragment.deletePhoto((String)this.parent.fragment.paths.get(this.parent.fragment.currentIndex));
        this.parent.fragment.paths.remove(this.parent.fragment.currentIndex);
        this.parent.fragment.hasChanged = true;
        
        if(this.parent.fragment.paths.size() > 0) {
            
            // The index steps back one unless it is already 0; e.g. removing index 2 of 4 shows
            // index 1, and removing index 0 keeps 0, which is now the old second photo.
            if(parent.fragment.currentIndex != 0) {
                
                this.parent.fragment.currentIndex--;
            }
            
            this.parent.fragment.refreshThumbnails();
            this.parent.fragment.highlightThumbnail(this.parent.fragment.currentIndex);
            
        } else {
            
            // With the last path gone there is nothing left to show, so Back is triggered.
            this.parent.fragment.activity.onBackPressed();
        }
    }
}
