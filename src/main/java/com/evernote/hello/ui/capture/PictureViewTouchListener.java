/*
 * Touch listener that reports every touch as handled, so no touch on the view it is set on goes on
 * to the view's own touch handling.
 */
package com.evernote.hello.ui.capture;

import android.view.MotionEvent;
import android.view.View;

final class PictureViewTouchListener implements View.OnTouchListener {
    
    final PictureViewFragment fragment;
    
    PictureViewTouchListener (PictureViewFragment fragment) {
        
        this.fragment = fragment;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        
        // consumes every touch event
        return true;
    }
}
