/*
 * Handles taps in the places list: it marks the tapped place as selected in placesAdapter, applies
 * it to the activity and switches back to map mode.
 */
package com.evernote.hello;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.hello.contact.Place;

import java.util.List;

final class RecentItemClickListener implements AdapterView.OnItemClickListener {
    final EncounterLocationActivity activity;

    RecentItemClickListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted down by one before indexing, so position 1 maps to places index 0
        // and position 0 would give -1.
        int adjustedItem = position - 1;
        this.activity.placesAdapter.setSelectedIndex(adjustedItem);
        List<Place> places = this.activity.placesAdapter.getPlaces();
        if (places != null) {
            Place place = places.get(adjustedItem);
            this.activity.applyPlace(place);
            this.activity.setShowMap(true, false);
        }
    }
}
