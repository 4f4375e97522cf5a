/*
 * Handles taps in the address suggestion list of EncounterLocationActivity. Row 0 is treated as
 * the current-location row: it either prompts to open location settings or reverse-geocodes
 * currentLocation through SetAddressAsynchTask, whose result arrives in LocationResultCallback.
 * Any other row starts a GetAddressTask for that position and clears the typed place name.
 */
package com.evernote.hello;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.evernote.hello.location.SetAddressAsynchTask;
import com.evernote.sdk.util.AppUtils;

/**
 * Taps on the address suggestions of the Google map screen (EncounterLocationActivity); the AutoNavi
 * map screen has SuggestionItemClickListener.
 */
final class GoogleMapSuggestionClickListener implements AdapterView.OnItemClickListener {
    final EncounterLocationActivity activity;

    GoogleMapSuggestionClickListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Sets the flag and runs updateWarning only while the no-location warning is not
        // disabled.
        if (!this.activity.noLocationWarningDisabled) {
            this.activity.noLocationWarningDisabled = true;
            this.activity.updateWarning();
        }
        if (position == 0) {
            // With location services off, an alert offers a settings button wired to
            // OpenSettingsClickListener; the cancel button has no listener and only dismisses the
            // dialog.
            if (!AppUtils.isLocationEnabled(this.activity.getApplicationContext())) {
                new AlertDialog.Builder(this.activity).setMessage(R.string.map_activity_location_services_off).setIcon(17301543).setPositiveButton(R.string.settings, new OpenSettingsClickListener(this)).setNegativeButton(R.string.cancel, null).create().show();
            } else if (this.activity.currentLocation != null) {
                SetAddressAsynchTask setAddressAsynchTask = new SetAddressAsynchTask(this.activity.addressResolver, this.activity.currentLocation.getLatitude(), this.activity.currentLocation.getLongitude(), new LocationResultCallback(this));
                setAddressAsynchTask.execute(new Void[0]);
            }
        } else {
            this.activity.enterPlaceField.getText().clear();
            // The raw row position, not shifted by one, is passed to GetAddressTask as its single
            // Integer argument.
            new EncounterLocationActivity.GetAddressTask(this.activity).execute(new Integer[]{Integer.valueOf(position)});
            AppUtils.hideKeyboard(this.activity.getApplicationContext(), this.activity.addressSearch);
        }
    }
}
