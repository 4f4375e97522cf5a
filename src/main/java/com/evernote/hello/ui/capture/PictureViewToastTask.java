/*
 * Runnable that shows its text as a long toast over the fragment's activity, then refreshes the
 * thumbnails, so a message and a redraw happen in one step.
 */
package com.evernote.hello.ui.capture;

import android.widget.Toast;

final class PictureViewToastTask implements Runnable {
    
    final PictureViewFragment fragment;
    final String text;
    
    PictureViewToastTask(PictureViewFragment fragment, String text) {
        
        this.fragment = fragment;
        this.text = text;
    }
    
    public final void run() {
        
        Toast.makeText(this.fragment.activity, text, Toast.LENGTH_LONG).show();
        this.fragment.refreshThumbnails();
    }
}
