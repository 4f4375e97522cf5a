/*
 * Runnable that rebuilds the fragment's thumbnails when run, for code that posts Runnables.
 */
package com.evernote.hello.ui.capture;

final class PictureViewRefreshTask implements Runnable {
    
    final PictureViewFragment fragment;
    
    PictureViewRefreshTask(PictureViewFragment fragment) {
        
        this.fragment = fragment;
    }
    
    public final void run() {
        
        this.fragment.refreshThumbnails();
    }
}
