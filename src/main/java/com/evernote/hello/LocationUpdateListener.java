/*
 * One-shot location listener: the first update stores the fix on the activity and unregisters the
 * activity's locationListener, while loss of fix and interval changes are ignored.
 */
package com.evernote.hello;

import android.location.Location;

import com.evernote.hello.location.LocationClientListener;

final class LocationUpdateListener implements LocationClientListener {

	final EncounterLocationJSActivity activity;

	LocationUpdateListener(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	public final void onFixLost() {
	}

	public final void onIntervalChanged(long l, long l1) {
	}

	public final void onLocationChanged(Location location, boolean flag) {
		activity.currentLocation = location;
		// The listener removed is whatever the activity holds in locationListener at this moment.
		PeopleApp.getLocationSource().removeListener(activity.locationListener);
	}
}
