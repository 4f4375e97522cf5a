/*
 * Applies the error value given at construction to the location widget by calling setError when
 * run, so the call can be posted to another thread.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.ui.widgets.location.LocationInfoWidget;

class SetLocationErrorRunnable implements Runnable {

    final CaptureRelatedEncounterFragment fragment;
    final LocationInfoWidget widget;
    final int error;

    SetLocationErrorRunnable(CaptureRelatedEncounterFragment fragment, LocationInfoWidget widget, int error) {
        this.fragment = fragment;
        this.widget = widget;
        this.error = error;
    }

    @Override
    public void run() {
        widget.setError(error);
    }
}
