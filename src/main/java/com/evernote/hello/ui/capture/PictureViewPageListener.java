/*
 * Keeps the thumbnail strip in step with the swiper: on each page change it scrolls the thumbnails
 * to the page, stores it as current and highlights it.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.ui.widgets.PageChangeListener;

final class PictureViewPageListener implements PageChangeListener {
    
    final PictureViewFragment fragment;
    
    PictureViewPageListener(PictureViewFragment fragment) {
        
        this.fragment = fragment;
    }

    @Override
    public final void onPageChanged(int page) {

        this.fragment.scrollThumbsTo(page);
        this.fragment.currentIndex = page;
        this.fragment.highlightThumbnail(page);
    }
}
