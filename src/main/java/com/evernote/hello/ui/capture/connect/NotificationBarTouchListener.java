/*
 * Consumes every touch on the notification bar by returning true, so touches on the bar itself
 * don't fall through to views beneath.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.MotionEvent;
import android.view.View;

final class NotificationBarTouchListener implements View.OnTouchListener {
    
    final NotificationBar owner;
    
    NotificationBarTouchListener(NotificationBar owner) {
        this.owner = owner;
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
