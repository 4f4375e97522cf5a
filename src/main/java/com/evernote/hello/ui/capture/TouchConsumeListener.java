/*
 * Returns true for every touch, so a view carrying this listener swallows its touches and its own
 * touch handling never runs.
 */
package com.evernote.hello.ui.capture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes all touch events it receives.
 */
final class TouchConsumeListener implements View.OnTouchListener {

    final CaptureNewFragment fragment;

    TouchConsumeListener(CaptureNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

}
