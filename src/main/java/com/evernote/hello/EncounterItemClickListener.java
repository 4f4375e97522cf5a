/*
 * Handles a tap on the place list: it selects the tapped place in the adapter, applies it to the
 * activity and shows the map.
 */
package com.evernote.hello;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.hello.contact.Place;

import java.util.List;

final class EncounterItemClickListener implements AdapterView.OnItemClickListener {

	final EncounterLocationJSActivity activity;

	EncounterItemClickListener(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		// The selection moves before the null check, so it changes even when the adapter has no
		// list to apply from; tapping position 3 selects and applies index 2.
		activity.placesAdapter.setSelectedIndex(i - 1);
		List list = activity.placesAdapter.getPlaces();
		// The list's header row comes first, so position i is place i - 1.
		if (list != null) {
			Place place = (Place) list.get(i - 1);
			activity.applyPlace(place);
			activity.setShowMap(true);
		}
	}
}
