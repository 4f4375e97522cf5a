package com.evernote.hello.location;

import android.location.Location;

import com.evernote.sdk.executor.Task;

import java.util.List;

final class PlacesTask implements Task {
	final PlacesFinder owner;
	private Location location;
	PlacesListener listener;
	
	public PlacesTask(PlacesFinder placesFinder, Location location, PlacesListener listener) {
		this.owner = placesFinder;
		this.location = location;
		this.listener = listener;
	}

	@Override
	public final long getCreatedAt() {
		// Returns the time of the call, not the time of construction.
		return System.currentTimeMillis();
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final void run() {
		try {
			/*
			 * Find out which provider to use.
			 */
			owner.selectProvider();
			/*
			 * Get the list from the provider.
			 */
			final List places = owner.queryProvider(this.location);
			/*
			 * Since we are on a background thread, let's marshal this back onto
			 * the main thread.
			 */
			owner.handler.post(new PlacesDeliveryRunnable(this, places));			
		} catch (PlaceException placesException) {
			// Code 100 is the over-query-limit error. The stored provider is swapped, 1 with 2 and
			// 3 with 5, and any other value is kept. The listener is then told of the error
			// for this request.
			if (placesException.getCode() == 100) {
				// Over quota: switch to the alternate provider
				int nextProvider = this.owner.getStoredProvider();
				switch (nextProvider) {
				case 1: {
					nextProvider = 2;
					break;
				}
				case 2: {
					nextProvider = 1;
					break;
				}
				case 3: {
					nextProvider = 5;
					break;
				}
				case 5: {
					nextProvider = 3;
					break;
				}
				default: {
					break;
				}
				}
				
				this.owner.storeProvider(nextProvider);
				this.owner.handler.post(new ErrorReportingRunnable(this, placesException));
			} else {
				// Any other error reaches the listener on the handler's thread.
				this.owner.handler.post(new ErrorReportingRunnable(this, placesException));
			}
		}
	}

}
