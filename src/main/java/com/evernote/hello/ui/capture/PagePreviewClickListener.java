/*
 * Thumbnail click listener that moves the swiper to the page whose thumbnail was clicked and
 * highlights that thumbnail.
 */
package com.evernote.hello.ui.capture;

import android.graphics.Bitmap;
import android.view.View;

final class PagePreviewClickListener implements View.OnClickListener {
    
    final PictureViewFragment fragment;
    final Bitmap bitmap;
    
    PagePreviewClickListener(PictureViewFragment fragment, Bitmap bitmap) {
        
        this.fragment = fragment;
        this.bitmap = bitmap;
    }
    
    public final void onClick(View v) {
        
        // The index is found by searching thumbnails for this bitmap; a bitmap no longer in the
        // list gives -1, which is passed on as is.
        int index = fragment.thumbnails.indexOf(bitmap);
        
        fragment.currentIndex = index;
        fragment.swiper.setCurrentPage(index);
        fragment.highlightThumbnail(index);
    }
}
