/*
 * Confirm handler for the encounter location screen. It hides the keyboard, resolves the typed
 * place name against the places adapter, and saves the encounter. It then returns the activity's
 * coordinates, encounter id, place and address as extras under RESULT_OK (-1) and finishes the
 * activity.
 */
package com.evernote.hello;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.hello.contact.Place;
import com.evernote.sdk.util.AppUtils;

final class ConfirmClickListener implements View.OnClickListener {
    final EncounterLocationActivity activity;

    ConfirmClickListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.hideKeyboard(this.activity.getApplicationContext(), this.activity.addressSearch);
        // With no adapter the name lookup is skipped entirely, so neither applyPlace nor savePlace
        // runs, yet the encounter is still saved and returned.
        if (this.activity.placesAdapter != null) {
            // Trimming first means spaces typed around the name in addPlaceField do not affect the
            // lookup or the name stored on a new place.
            String trim = this.activity.addPlaceField.getText().toString().trim();
            if (this.activity.placesAdapter.containsPlaceNamed(trim)) {
                Place place = this.activity.placesAdapter.findPlaceByName(trim);
                this.activity.applyPlace(place);
            } else {
                // An unknown name becomes an exact place at the activity's current address and
                // coordinates, passed to applyPlace and savePlace.
                Place place = new Place();
                place.setName(trim);
                place.setAddress(this.activity.address);
                place.setLatitude(this.activity.latitude);
                place.setLongitude(this.activity.longitude);
                place.setExact(true);
                this.activity.applyPlace(place);
                this.activity.savePlace(place);
            }
        }
        // The bundle is filled from activity fields only after applyPlace and saveEncounter have
        // run, so it carries whatever values those calls leave behind.
        this.activity.saveEncounter();
        Bundle bundle = new Bundle();
        bundle.putDouble("BUNDLE_LATITUDE", this.activity.latitude);
        bundle.putDouble("BUNDLE_LONGITUDE", this.activity.longitude);
        bundle.putLong("BUNDLE_ENCOUNTER_ID", this.activity.encounterId);
        bundle.putString("BUNDLE_PLACE", this.activity.place);
        bundle.putString("BUNDLE_ADDRESS", this.activity.address);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }
}
