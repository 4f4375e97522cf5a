/*
 * Reports every touch as handled, so touches on the action bar header never reach the views
 * beneath it.
 */
package com.evernote.hello.actionbar;

import android.view.MotionEvent;
import android.view.View;

final class HeaderTouchListener implements View.OnTouchListener {
    final ActionBar bar;
    HeaderTouchListener(ActionBar bar) { 
        this.bar = bar;
    }
    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        return true;
    }
}
