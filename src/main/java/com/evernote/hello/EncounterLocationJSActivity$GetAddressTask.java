package com.evernote.hello;

import android.os.AsyncTask;

import com.evernote.hello.location.Place;

/**
 * Loads full details for the address suggestion at the index in params[0].
 */
class EncounterLocationJSActivity$GetAddressTask extends AsyncTask<Integer, Integer, Place> {
	final EncounterLocationJSActivity activity;

	EncounterLocationJSActivity$GetAddressTask(EncounterLocationJSActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Place doInBackground(Integer... params) {
		return activity.addressAdapter.loadPlaceDetails(params[0]);
	}

	@Override
	protected void onPostExecute(Place result) {
		if (result != null) {
			activity.latitude = result.getLatitude();
			activity.longitude = result.getLongitude();
			activity.address = result.getFormattedAddress();
			activity.place = "";
			activity.geocodedPlace = result;
			activity.runOnUiThread(new AddressLookupRunnable(this));
		}
	}
}
