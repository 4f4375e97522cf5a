/*
 * Receives nearby place search results for the activity. Found places are marked inexact and added
 * to placesAdapter along with the activity's current place and coordinates. Either way the
 * progress view is hidden and the list made visible, and errors are ignored.
 */
package com.evernote.hello;

import android.widget.Toast;

import com.evernote.hello.contact.Place;
import com.evernote.hello.location.PlacesListener;

import java.util.List;

final class NearbyResultsListener implements PlacesListener {
    final EncounterLocationActivity activity;

    NearbyResultsListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void onPlacesError() {
    }

    @Override
    public final void onPlacesFound(List places) {
        if (places == null || places.isEmpty()) {
            this.activity.poweredByLogo.setVisibility(8);
            // The no-nearby toast appears only while progress is VISIBLE (0) and the list GONE
            // (8); since this method then shows the list, a later empty result stays silent.
            if (this.activity.placesProgress.getVisibility() == 0 && this.activity.placeList.getVisibility() == 8) {
                Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.map_activity_no_nearby_locations), 0).show();
            }
        } else {
            for (Place place : (List<Place>) places) {
                place.setExact(false);
                this.activity.placesAdapter.addPlace(place, this.activity.place, this.activity.latitude, this.activity.longitude);
            }
            this.activity.placesAdapter.notifyDataSetChanged();
            this.activity.poweredByLogo.setVisibility(0);
        }
        this.activity.placesProgress.setVisibility(8);
        this.activity.placeList.setVisibility(0);
    }
}
