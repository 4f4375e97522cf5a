/*
 * Handles clicks in the place dropdown of the JS activity. Row 0 asks for the current location's
 * address. With location services on and a known location, it starts SetAddressAsynchTask, whose
 * JSAddressCallback applies the result. With services off, it shows a dialog offering the
 * settings. Other rows clear the search text and run GetAddressTask with the row position.
 */
package com.evernote.hello;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.evernote.hello.location.SetAddressAsynchTask;
import com.evernote.sdk.util.AppUtils;

final class JSItemClickListener implements AdapterView.OnItemClickListener {
   final EncounterLocationJSActivity activity;

   JSItemClickListener(EncounterLocationJSActivity activity) {
      this.activity = activity;
   }

   public final void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
      // The places list is set up on any click that finds placesShown false.
      if(!this.activity.placesShown) {
         this.activity.initPlaces();
      }

      // the first entry stands for the current location
      if(position == 0) {
         if(AppUtils.isLocationEnabled(this.activity.getApplicationContext())) {
            // Without a current location no geocoding starts.
            if(this.activity.currentLocation != null) {
               // The callback keeps a reference to this listener and reaches the activity through
               // it.
               SetAddressAsynchTask task = new SetAddressAsynchTask(this.activity.geocoder, this.activity.currentLocation.getLatitude(), this.activity.currentLocation.getLongitude(), new JSAddressCallback(this));
               task.execute();
            }
         } else {
            (new AlertDialog.Builder(this.activity)).setMessage(R.string.map_activity_location_services_off).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.settings, new ConfirmDialogClickListener(this)).setNegativeButton(R.string.cancel, null).create().show();
         }
      } else {
         // any other entry is an address suggestion
         this.activity.searchField.getText().clear();
         (new EncounterLocationJSActivity.GetAddressTask(this.activity)).execute(new Integer[]{Integer.valueOf(position)});
         // The keyboard is hidden after the lookup task has started. The task receives the raw row
         // position.
         AppUtils.hideKeyboard(this.activity.getApplicationContext(), this.activity.placeDropdown);
      }

   }
}
