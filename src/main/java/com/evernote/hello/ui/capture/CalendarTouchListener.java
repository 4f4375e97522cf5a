/*
 * Touch listener that consumes every touch. On a move or lift while the fragment's firstLoad flag
 * is set, it hides the attendees and pops the fragment back stack.
 */
package com.evernote.hello.ui.capture;

import android.view.MotionEvent;
import android.view.View;

final class CalendarTouchListener implements View.OnTouchListener {

    final CalendarMenuFragment fragment;
    
    CalendarTouchListener(CalendarMenuFragment fragment) {
        
        this.fragment = fragment;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        
        String TAG = CalendarMenuFragment.TAG;
        TAG = "debug touch = " + event.getAction();
        
        // Down events never close the screen; a tap closes it on its ACTION_UP, and a drag on its
        // first ACTION_MOVE.
        if((event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_MOVE) &&
                fragment.firstLoad) {
            
            this.fragment.hideAttendees();
            this.fragment.getFragmentManager().popBackStack();
        }
        
        // Returning true marks each touch as handled by this listener.
        return true;
    }
}
