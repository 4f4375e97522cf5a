/*
 * Adds or picks a place by the name typed in the add-place field of the JS location activity. A
 * new name becomes an exact Place at the activity's current address and coordinates. That place is
 * applied, saved, added to the adapter and shown on the map. A known name reuses the adapter's
 * place, applies it and marks it selected.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.hello.contact.Place;

final class JSAddClickListener implements View.OnClickListener {
   final EncounterLocationJSActivity activity;

   JSAddClickListener(EncounterLocationJSActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      // The name is trimmed, so "Cafe " finds an existing "Cafe".
      String name = this.activity.addPlaceField.getText().toString().trim();
      Place place;
      // Only a new place is added to the adapter and goes through savePlace and
      // setShowMap(true).
      if(!this.activity.placesAdapter.containsPlaceNamed(name)) {
         place = new Place();
         place.setName(name);
         place.setAddress(this.activity.address);
         place.setLatitude(this.activity.latitude);
         place.setLongitude(this.activity.longitude);
         place.setExact(true);
         this.activity.applyPlace(place);
         this.activity.savePlace(place);
         this.activity.placesAdapter.addPlace(place, this.activity.place, this.activity.latitude, this.activity.longitude);
         this.activity.placesAdapter.notifyDataSetChanged();
         this.activity.setShowMap(true);
      } else {
         place = this.activity.placesAdapter.findPlaceByName(name);
         this.activity.applyPlace(place);
         this.activity.placesAdapter.setSelectedPlace(place);
      }

   }
}
