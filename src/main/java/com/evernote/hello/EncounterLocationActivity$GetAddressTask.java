package com.evernote.hello;

import android.os.AsyncTask;

import com.evernote.hello.location.Place;

/**
 * Loads full details for the address suggestion at the index in params[0].
 */
class EncounterLocationActivity$GetAddressTask extends AsyncTask<Integer, Integer, Place> {
		
	final EncounterLocationActivity activity;
	
	EncounterLocationActivity$GetAddressTask(EncounterLocationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Place doInBackground(Integer... params) {
		int index = params[0];
		return activity.addressAdapter.loadPlaceDetails(index);
	}
	
	@Override
	protected void onPostExecute(Place result) {
		// A null result leaves the current location untouched.
		if (result != null) {
			activity.latitude = result.getLatitude();
			activity.longitude = result.getLongitude();
			activity.address = result.getFormattedAddress();
			// The place name is cleared because a picked address is not a named place.
			activity.place = "";
			
			activity.geoAddress = result;
			activity.runOnUiThread(new AddressTaskRunnable(this));
		}
	}
}
