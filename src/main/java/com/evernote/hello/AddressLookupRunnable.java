package com.evernote.hello;

final class AddressLookupRunnable implements Runnable {

	final EncounterLocationJSActivity.GetAddressTask task;

	AddressLookupRunnable(EncounterLocationJSActivity.GetAddressTask gettasktask) {
		task = gettasktask;
	}

	/**
	 * Shows progress before calling moveMap with the fixed argument 12.
	 */
	public final void run() {
		task.activity.showProgress();
		EncounterLocationJSActivity encounterlocationjsactivity = task.activity;
		double d = task.activity.latitude;
		double d1 = task.activity.longitude;
		encounterlocationjsactivity.moveMap(d, d1, 12);
		encounterlocationjsactivity.loadPlaces();
	}
}
