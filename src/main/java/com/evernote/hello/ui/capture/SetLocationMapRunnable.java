/*
 * Sets the location widget's map image from a map result when run, so the update can be posted to
 * another thread.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.ui.widgets.location.LocationInfoWidget;
import com.evernote.hello.ui.widgets.location.MapImageResult;

class SetLocationMapRunnable implements Runnable {

    final CaptureRelatedEncounterFragment fragment;
    final MapImageResult mapSource;
    final LocationInfoWidget widget;

    SetLocationMapRunnable(CaptureRelatedEncounterFragment fragment, MapImageResult mapSource, LocationInfoWidget widget) {
        this.fragment = fragment;
        this.mapSource = mapSource;
        this.widget = widget;
    }

    @Override
    public void run() {
        // A null result means no map was produced; the widget keeps its current image.
        if (mapSource != null) {
            widget.setMapImage(mapSource.getBitmap());
        }
    }
}
