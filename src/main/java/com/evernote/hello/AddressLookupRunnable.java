/*
 * Runnable owned by a GetAddressTask that shows progress, recentres the map on the activity's
 * coordinates and reloads nearby places.
 */
package com.evernote.hello;

final class AddressLookupRunnable implements Runnable {

	final EncounterLocationJSActivity.GetAddressTask task;

	AddressLookupRunnable(EncounterLocationJSActivity.GetAddressTask getAddressTask) {
		task = getAddressTask;
	}

	/**
	 * Shows progress before calling moveMap with the fixed argument 12.
	 */
	public final void run() {
		task.activity.showProgress();
		EncounterLocationJSActivity activity = task.activity;
		// The coordinates are read from the activity when the runnable runs, not when it was
		// built.
		double latitude = task.activity.latitude;
		double longitude = task.activity.longitude;
		activity.moveMap(latitude, longitude, 12);
		activity.loadPlaces();
	}
}
