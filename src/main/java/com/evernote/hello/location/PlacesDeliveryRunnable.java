/*
 * Carries a found place list to its task's listener; posted to a handler, it makes onPlacesFound
 * run on that handler's thread.
 */
package com.evernote.hello.location;

import java.util.List;

final class PlacesDeliveryRunnable implements Runnable {
	final PlacesTask task;
	final List places;

	PlacesDeliveryRunnable(PlacesTask task, List places) {
		this.task = task;
		this.places = places;
	}

	@Override
	public final void run() {
		this.task.listener.onPlacesFound(this.places);
	}
	
}
