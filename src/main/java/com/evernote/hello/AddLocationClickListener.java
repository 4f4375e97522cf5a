/*
 * Adds the place name typed into the activity's field, or selects an existing place with that
 * name. A new name builds an exact Place from the activity's current address and coordinates, then
 * applies and saves it. It is then added to the adapter along with the current place and
 * coordinates, the list is refreshed and the map is shown.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.hello.contact.Place;

final class AddLocationClickListener implements View.OnClickListener {

	final EncounterLocationActivity activity;

	AddLocationClickListener(EncounterLocationActivity encounterlocationactivity) {
		activity = encounterlocationactivity;
	}

	public final void onClick(View view) {
		// Leading and trailing spaces are trimmed before the name lookup.
		String s = activity.addPlaceField.getText().toString().trim();
		if (!activity.placesAdapter.containsPlaceNamed(s)) {
			Place place = new Place();
			place.setName(s);
			place.setAddress(activity.address);
			place.setLatitude(activity.latitude);
			place.setLongitude(activity.longitude);
			place.setExact(true);
			activity.applyPlace(place);
			activity.savePlace(place);
			activity.placesAdapter.addPlace(place, activity.place, activity.latitude, activity.longitude);
			activity.placesAdapter.notifyDataSetChanged();
			activity.setShowMap(true, false);
		} else {
			Place place = activity.placesAdapter.findPlaceByName(s);
			activity.applyPlace(place);
			activity.placesAdapter.setSelectedPlace(place);
		}
	}
}
