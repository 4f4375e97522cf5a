/*
 * Finishes the location picker when the confirm control is clicked. It hides the keyboard,
 * resolves the typed name to a place, saves the encounter, and returns the coordinates, encounter
 * id, place and address to the caller as an OK result. The place step runs only while placeAdapter
 * is non-null. A new name becomes an exact Place built from the activity's current address and
 * coordinates.
 */
package com.evernote.hello;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.hello.contact.Place;
import com.evernote.sdk.util.AppUtils;

final class AutoNaviConfirmClickListener implements View.OnClickListener {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviConfirmClickListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      AppUtils.hideKeyboard(this.activity.getApplicationContext(), this.activity.addressSearchField);
      if(this.activity.placeAdapter != null) {
         // The name is trimmed, so trailing or leading spaces do not turn a known name into a new
         // one.
         String name = this.activity.addPlaceField.getText().toString().trim();
         Place place;
         // An existing name is reused instead of adding a duplicate. Only a new place is also
         // saved.
         if(!this.activity.placeAdapter.containsPlaceNamed(name)) {
            place = new Place();
            place.setName(name);
            place.setAddress(this.activity.address);
            place.setLatitude(this.activity.latitude);
            place.setLongitude(this.activity.longitude);
            place.setExact(true);
            this.activity.onPlaceSelected(place);
            this.activity.savePlace(place);
         } else {
            place = this.activity.placeAdapter.findPlaceByName(name);
            this.activity.onPlaceSelected(place);
         }
      }

      // saveEncounter and the bundle come after onPlaceSelected, so the result carries whatever
      // latitude, longitude, place and address those calls left in the activity's fields.
      this.activity.saveEncounter();
      Bundle bundle = new Bundle();
      bundle.putDouble("BUNDLE_LATITUDE", this.activity.latitude);
      bundle.putDouble("BUNDLE_LONGITUDE", this.activity.longitude);
      bundle.putLong("BUNDLE_ENCOUNTER_ID", this.activity.encounterId);
      bundle.putString("BUNDLE_PLACE", this.activity.place);
      bundle.putString("BUNDLE_ADDRESS", this.activity.address);
      Intent intent = new Intent();
      intent.putExtras(bundle);
      // -1 is Activity.RESULT_OK, and the caller reads the values back under the BUNDLE_ keys
      // above.
      this.activity.setResult(-1, intent);
      this.activity.finish();
   }
}
