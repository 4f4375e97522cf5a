/*
 * Shows a location provider status code as an error on the given location widget; meant to be
 * posted to a thread that may touch views.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.ui.widgets.location.LocationInfoWidget;

final class LocationErrorRunnable implements Runnable {
    final EncounterFragment fragment;
	final LocationInfoWidget widget;
	final int errorCode;

	LocationErrorRunnable(EncounterFragment encounterFragment, LocationInfoWidget currentLocationView, int locationProviderStatus)
	{
		this.fragment = encounterFragment;
		this.widget = currentLocationView;
		this.errorCode = locationProviderStatus;
	}
	@Override
	public final void run() {
		// The status code is passed through unchanged; the widget decides how to show it.
		widget.setError(errorCode);
	}
}
