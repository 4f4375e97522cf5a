package com.evernote.hello;

import android.os.AsyncTask;

import com.evernote.hello.location.Place;

/**
 * Loads details for a chosen address suggestion in the background and applies them to the
 * activity.
 */
class EncounterLocationAutoNaviActivity$GetAddressTask extends AsyncTask<Integer, Integer, Place> {
    final EncounterLocationAutoNaviActivity activity;

    EncounterLocationAutoNaviActivity$GetAddressTask(EncounterLocationAutoNaviActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Place doInBackground(Integer... positions) {
        // Only the first position is used.
        return activity.addressAdapter.loadPlaceDetails(positions[0]);
    }

    @Override
    protected void onPostExecute(Place place) {
        if (place != null) {
            activity.latitude = place.getLatitude();
            activity.longitude = place.getLongitude();
            activity.address = place.getFormattedAddress();
            // The place name is cleared; only the resolved address is kept.
            activity.place = "";

            activity.resolvedAddress = place;

            activity.runOnUiThread(new AutoNaviGeocodeRunnable(this));
        }
    }
}
