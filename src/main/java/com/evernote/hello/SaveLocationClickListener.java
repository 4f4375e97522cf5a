/*
 * Confirms the chosen location and returns it to the caller. The typed name becomes a new exact
 * Place that is applied and saved, or it is matched to an existing place and applied. The
 * selection is then saved, and the coordinates, encounter id, place and address go back in the
 * result intent with code -1 before the activity finishes.
 */
package com.evernote.hello;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.hello.contact.Place;
import com.evernote.sdk.util.AppUtils;

final class SaveLocationClickListener implements View.OnClickListener {

	final EncounterLocationJSActivity activity;

	SaveLocationClickListener(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	public final void onClick(View view) {
		AppUtils.hideKeyboard(activity.getApplicationContext(), activity.placeDropdown);
		// With no adapter the typed name is skipped, and the values the activity already holds are
		// returned.
		if (activity.placesAdapter != null) {
			String s = activity.addPlaceField.getText().toString().trim();
			if (!activity.placesAdapter.containsPlaceNamed(s)) {
				Place place = new Place();
				place.setName(s);
				place.setAddress(activity.address);
				place.setLatitude(activity.latitude);
				place.setLongitude(activity.longitude);
				place.setExact(true);
				// Unlike AddLocationClickListener, the new place is not added to the adapter and
				// the map is not shown.
				activity.applyPlace(place);
				activity.savePlace(place);
			} else {
				Place place = activity.placesAdapter.findPlaceByName(s);
				activity.applyPlace(place);
			}
		}
		activity.saveSelection();
		Bundle bundle = new Bundle();
		bundle.putDouble("BUNDLE_LATITUDE", activity.latitude);
		bundle.putDouble("BUNDLE_LONGITUDE", activity.longitude);
		bundle.putLong("BUNDLE_ENCOUNTER_ID", activity.encounterId);
		bundle.putString("BUNDLE_PLACE", activity.place);
		bundle.putString("BUNDLE_ADDRESS", activity.address);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// -1 is Activity.RESULT_OK.
		activity.setResult(-1, intent);
		activity.finish();
	}
}
