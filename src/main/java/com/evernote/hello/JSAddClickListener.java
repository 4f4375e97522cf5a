package com.evernote.hello;

import android.view.View;

import com.evernote.hello.data.model.Place;

/**
 * Adds the typed place to the list, or selects the existing one when that name is already there.
 */
final class JSAddClickListener implements View.OnClickListener {
   final EncounterLocationJSActivity activity;

   JSAddClickListener(EncounterLocationJSActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      // Trimmed, so "Cafe " and "Cafe" count as the same name.
      String name = this.activity.addPlaceField.getText().toString().trim();
      Place place;
      // Only a new place is added to the adapter and goes through access$3900 and
      // access$3500(true).
      if(!this.activity.placeAdapter.containsPlace(name)) {
         place = new Place();
         place.setName(name);
         place.setAddress(this.activity.address);
         place.setLatitude(this.activity.latitude);
         place.setLongitude(this.activity.longitude);
         place.setExact(true);
         EncounterLocationJSActivity.access$3400(this.activity, place);
         EncounterLocationJSActivity.access$3900(this.activity, place);
         this.activity.placeAdapter.addPlace(place, this.activity.place, this.activity.latitude, this.activity.longitude);
         this.activity.placeAdapter.notifyDataSetChanged();
         EncounterLocationJSActivity.access$3500(this.activity, true);
      } else {
         // The existing place is reused. Only the selection changes, not the list.
         place = this.activity.placeAdapter.findPlace(name);
         EncounterLocationJSActivity.access$3400(this.activity, place);
         this.activity.placeAdapter.selectPlace(place);
      }

   }
}
