/*
 * Location listener that stores each received fix in the activity's currentLocation and then
 * removes the activity's locationListener from PeopleApp's location source. The interval-change
 * and fix-lost callbacks do nothing.
 */
package com.evernote.hello;

import android.location.Location;

import com.evernote.hello.location.LocationClientListener;

final class LocationFixListener implements LocationClientListener {
    final EncounterLocationActivity activity;

    LocationFixListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void onLocationChanged(Location location, boolean hasAltitude) {
        this.activity.currentLocation = location;
        PeopleApp.getLocationSource().removeLocationListener(this.activity.locationListener);
    }

    @Override
    public final void onIntervalChanged(long minTime, long maxTime) {
    }

    @Override
    public final void onFixLost() {
    }
}
