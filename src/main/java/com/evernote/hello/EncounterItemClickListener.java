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

	/**
	 * The row is marked selected even when the adapter has no list.
	 */
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		activity.placesAdapter.setSelectedIndex(i);
		List list = activity.placesAdapter.getPlaces();
		// Position i is used directly as an index into the adapter's list, so both must stay in
		// the same order.
		if (list != null) {
			Place place = (Place) list.get(i);
			activity.applyPlace(place);
			activity.setShowMap(true);
		}
	}
}
