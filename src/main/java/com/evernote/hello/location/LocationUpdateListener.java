/*
 * Receives live fixes for one LocationTracker. It replaces the tracker's lastLocation only when
 * isBetterLocation agrees, then notifies the tracker's listeners with cached=false. Updates stop
 * once an accepted fix reports an accuracy of 75 m or less. The provider and status callbacks do
 * nothing.
 */
package com.evernote.hello.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * 构造一个Location更新 Listener.
 * 
 * 收到更好的地址时更新LocationTracker并通知它的listeners，精度足够时停止定位更新。
 */

final class LocationUpdateListener implements LocationListener {
	final LocationTracker tracker;

	LocationUpdateListener(final LocationTracker tracker) {
		this.tracker = tracker;
	}

	/*
	 * If there is a better location, then update the tracker.
	 */
	@Override
	public final void onLocationChanged(final Location location) {
		if (LocationTracker.isBetterLocation(location, this.tracker.lastLocation)) {
			this.tracker.lastLocation = location;
			this.tracker.notifyListeners(this.tracker.lastLocation, false);
			// A fix without accuracy never stops updates here; StopLocationTimer ends them
			// instead.
			if (this.tracker.lastLocation.hasAccuracy() && this.tracker.lastLocation.getAccuracy() <= 75.0f) {
				this.tracker.stopUpdates();
			}
		}
	}

	@Override
	public final void onProviderDisabled(final String s) {
	}

	@Override
	public final void onProviderEnabled(final String s) {
	}

	@Override
	public final void onStatusChanged(final String s, final int n, final Bundle bundle) {
	}
}
