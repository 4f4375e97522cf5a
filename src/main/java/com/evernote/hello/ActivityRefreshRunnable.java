/*
 * Runnable that reloads the place list of EncounterLocationJSActivity when it runs, for posting to
 * a handler or view.
 */
package com.evernote.hello;

final class ActivityRefreshRunnable implements Runnable {

	final EncounterLocationJSActivity activity;

	ActivityRefreshRunnable(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	public final void run() {
		activity.loadPlaces();
	}
}
