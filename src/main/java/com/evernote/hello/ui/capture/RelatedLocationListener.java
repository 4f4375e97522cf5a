/*
 * Feeds location updates into the related-encounter fragment: each fix is stored and shown, and
 * interval updates drive the location widget's progress display.
 */
package com.evernote.hello.ui.capture;

import android.location.Location;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.location.LocationClientListener;

class RelatedLocationListener implements LocationClientListener {

    final CaptureRelatedEncounterFragment fragment;

    RelatedLocationListener(CaptureRelatedEncounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationChanged(Location location, boolean recurring) {
        // A one-off fix unregisters this listener so further updates stop; recurring updates keep
        // it registered.
        if (!recurring) {
            PeopleApp.getLocationSource().removeListener(this);
        }

        fragment.location = location;
        fragment.showLocation();
    }

    @Override
    public void onIntervalChanged(long time, long interval) {
        // Both values are cast to int for the widget: interval becomes the maximum and time the
        // current progress.
        if (fragment.locationWidget != null) {
            fragment.locationWidget.setProgressMax((int) interval);
            fragment.locationWidget.updateProgress((int) time);
        }
    }

    @Override
    public void onFixLost() {
        // Losing the fix hides the progress indicator; the last stored location is kept.
        if (fragment.locationWidget != null) {
            fragment.locationWidget.hideProgress();
        }
    }
}
