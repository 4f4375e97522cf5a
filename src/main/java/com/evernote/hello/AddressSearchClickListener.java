/*
 * Handles the place-search button of the auto-navigation location screen. It reads the typed name
 * and either builds a new exact place from the activity's current address and coordinates or picks
 * the listed place with that name. All its state is the activity it was given.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.hello.contact.Place;

final class AddressSearchClickListener implements View.OnClickListener {
   final EncounterLocationAutoNaviActivity activity;

   AddressSearchClickListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   /**
    * Adds the typed place at the current point, or selects the listed place of that name.
    */
   public final void onClick(View view) {
      // Surrounding spaces are dropped before the name is looked up.
      String name = this.activity.addPlaceField.getText().toString().trim();
      if(!this.activity.placeAdapter.containsPlaceNamed(name)) {
         Place place = new Place();
         place.setName(name);
         place.setAddress(this.activity.address);
         place.setLatitude(this.activity.latitude);
         place.setLongitude(this.activity.longitude);
         place.setExact(true);
         this.activity.onPlaceSelected(place);
         // The new place is selected and saved before it joins the list; then the list is redrawn
         // and map mode switched on.
         this.activity.savePlace(place);
         this.activity.placeAdapter.addPlace(place, this.activity.place, this.activity.latitude, this.activity.longitude);
         this.activity.placeAdapter.notifyDataSetChanged();
         this.activity.setMapMode(true);
      } else {
         Place place = this.activity.placeAdapter.findPlaceByName(name);
         this.activity.onPlaceSelected(place);
         this.activity.placeAdapter.setSelectedPlace(place);
      }
   }
}
