/*
 * Puts a fetched map image into the location widget when run, usually after being posted from the
 * code that produced the result.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.ui.widgets.location.LocationInfoWidget;
import com.evernote.hello.ui.widgets.location.MapImageResult;

final class LocationMapRunnable implements Runnable {
    final EncounterFragment fragment;
	final MapImageResult location;
	final LocationInfoWidget widget;

	LocationMapRunnable(EncounterFragment encounterFragment, MapImageResult currentLocation, LocationInfoWidget currentLocationView)
	{
		this.fragment = encounterFragment;
		this.location = currentLocation;
		this.widget = currentLocationView;
	}

	@Override
	public final void run() {
		// A null result leaves the widget's current image unchanged, so a failed fetch does not
		// blank it.
		if (location != null){
			widget.setMapImage(location.getBitmap());
		}
	}
}
