/*
 * Handles the reverse-geocode result for the current location. It stores the geocoded address and
 * applies a Place with its coordinates and formatted address. It then refreshes the UI on the UI
 * thread, resets the search inputs, and moves or initialises the map.
 */
package com.evernote.hello;

import com.evernote.hello.contact.Place;
import com.evernote.hello.location.GeocodeCallback;
import com.evernote.sdk.util.AppUtils;

final class JSAddressCallback implements GeocodeCallback {
   final JSItemClickListener parent;

   JSAddressCallback(JSItemClickListener parent) {
      this.parent = parent;
   }

   @Override
   public final void onAddressResolved(double latitude, double longitude, com.evernote.hello.location.Place address) {
      // The result is skipped only when there is no address and both coordinates are 0.0. Latitude
      // 0.0 with longitude 12.5 and no address still proceeds, using an empty address object.
      if(address != null || longitude != 0.0D || latitude != 0.0D) {
         if(address == null) {
            address = new com.evernote.hello.location.Place();
         }

         address.setLatitude(latitude);
         address.setLongitude(longitude);
         this.parent.activity.geocodedPlace = address;
         Place place = new Place();
         place.setLatitude(latitude);
         place.setLongitude(longitude);
         place.setAddress(address.getFormattedAddress());
         this.parent.activity.applyPlace(place);
         this.parent.activity.runOnUiThread(new EncounterRefreshRunnable(this));
         // After these lines, a text watcher that checks searchField.isFocusable(), such as
         // JSSearchTextWatcher, ignores further edits.
         this.parent.activity.searchField.getText().clear();
         this.parent.activity.searchField.setFocusable(false);
         this.parent.activity.placeDropdown.setFocusable(false);
         AppUtils.hideKeyboard(this.parent.activity.getApplicationContext(), this.parent.activity.placeDropdown);
         // If showMap is set, moveMap is called with 15. Otherwise the map is initialised.
         if(this.parent.activity.showMap) {
            EncounterLocationJSActivity jsActivity = this.parent.activity;
            double activityLatitude = this.parent.activity.latitude;
            double activityLongitude = this.parent.activity.longitude;
            jsActivity.moveMap(activityLatitude, activityLongitude, 15);
         } else {
            this.parent.activity.initMap();
         }
      }

   }
}
