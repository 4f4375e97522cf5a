/*
 * One-shot 3-second fallback: if the check page does not answer in time, onFinish loads a static
 * map with heading 0, but only while the widget is resumed and has coordinates.
 */
package com.evernote.hello.ui.widgets.location;

import android.os.CountDownTimer;

final class StreetViewTimer extends CountDownTimer {

    final LocationInfoWidget widget;
    
    public StreetViewTimer(LocationInfoWidget widget) {
        // Millis, interval
        super(3000L, 3000L);
        this.widget = widget;
    }

    @Override
    public final void onFinish() {
        if (widget.mResumed && widget.mLatitude != null && widget.mLongitude != null) {
            widget.loadStreetView(widget.mLatitude, widget.mLongitude, 0.0, false);
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {

    }
}
