/*
 * Runnable that reloads places on the activity reached through a JSAddressCallback's parent.
 */
package com.evernote.hello;

final class EncounterRefreshRunnable implements Runnable {

	final JSAddressCallback host;

	EncounterRefreshRunnable(JSAddressCallback jsAddressCallback) {
		host = jsAddressCallback;
	}

	public final void run() {
		host.parent.activity.loadPlaces();
	}
}
