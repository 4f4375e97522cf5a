package com.evernote.hello.ui.mosaic;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlockListener implements View.OnTouchListener
{
    final SettingsFragment fragment;

    TouchBlockListener(SettingsFragment settingsFragment)
    {
        this.fragment = settingsFragment;
    }

    // Consumes every touch so it does not reach the views beneath
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so the view's own click handling never runs either.
        return true;
    }

}
