/*
 * Receives nearby places for EncounterLocationJSActivity and fills its list. Found places are
 * marked not exact and added to the adapter, and the attribution logo is shown. A null or empty
 * result hides the logo and may show a toast. In both cases the spinner is hidden and the list is
 * shown, while errors change nothing.
 */
package com.evernote.hello;

import android.widget.Toast;

import com.evernote.hello.contact.Place;
import com.evernote.hello.location.PlacesListener;

import java.util.Iterator;
import java.util.List;

final class NearbyLocationListener implements PlacesListener {

	final EncounterLocationJSActivity activity;

	NearbyLocationListener(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	public final void onPlacesError() {
	}

	public final void onPlacesFound(List list) {
		if (list == null || list.isEmpty()) {
			// Visibility 8 is View.GONE and 0 is View.VISIBLE.
			activity.poweredByLogo.setVisibility(8);
			// The toast appears only while the spinner is visible and the list is gone, so it does
			// not show once the list has been displayed.
			if (activity.placesProgress.getVisibility() == 0 && activity.placesList.getVisibility() == 8) {
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.map_activity_no_nearby_locations), 0).show();
			}
		} else {
			Place place;
			for (Iterator iterator = list.iterator(); iterator.hasNext(); activity.placesAdapter.addPlace(place, activity.place, activity.latitude, activity.longitude)) {
				place = (Place) iterator.next();
				// Marked not exact, unlike places from saved results or typed in by the user,
				// which are marked exact.
				place.setExact(false);
			}

			activity.placesAdapter.notifyDataSetChanged();
			activity.poweredByLogo.setVisibility(0);
		}
		activity.placesProgress.setVisibility(8);
		activity.placesList.setVisibility(0);
	}
}
