/*
 * Handles taps on the address dropdown of EncounterLocationAutoNaviActivity, either taking the
 * device's current position or loading the chosen suggestion's details, and turns the no-location
 * warning off on the first tap.
 */
package com.evernote.hello;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.evernote.sdk.util.AppUtils;

final class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
   final EncounterLocationAutoNaviActivity activity;

   SuggestionItemClickListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   /**
    * Row 0 is the current location; any other row is an address suggestion, whose details are
    * loaded by GetAddressTask.
    */
   public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      // The warning is switched off once; later taps skip updateWarningMessage.
      if(!this.activity.noLocationWarningDisabled) {
         this.activity.noLocationWarningDisabled = true;
         this.activity.updateWarningMessage();
      }
      if(position == 0) {
         // With location services off, only a dialog shows; with no fix yet, nothing happens.
         if(!AppUtils.isLocationEnabled(this.activity.getApplicationContext())) {
            new AlertDialog.Builder(this.activity).setMessage(R.string.map_activity_location_services_off)
                  .setNegativeButton(R.string.cancel, null).create().show();
         } else if(this.activity.currentLocation != null) {
            // The fields are stored before the place list is rebuilt and the map moves to zoom 17.
            this.activity.latitude = this.activity.currentLocation.getLatitude();
            this.activity.longitude = this.activity.currentLocation.getLongitude();
            this.activity.setupPlaceList();
            this.activity.moveMap(this.activity.latitude, this.activity.longitude, 17);
         }
      } else {
         // The place name is cleared first, so a new address starts without one.
         this.activity.enterPlaceField.getText().clear();
         new EncounterLocationAutoNaviActivity.GetAddressTask(this.activity).execute(new Integer[]{Integer.valueOf(position)});
         AppUtils.hideKeyboard(this.activity.getApplicationContext(), this.activity.addressSearchField);
      }
   }
}
