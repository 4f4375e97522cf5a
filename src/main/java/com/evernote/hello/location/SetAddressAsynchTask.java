/*
 * Runs one reverse-geocode off the main thread and delivers the result back to a callback.
 */
package com.evernote.hello.location;

import android.os.AsyncTask;
import android.util.Log;

public class SetAddressAsynchTask  extends AsyncTask<Object, Object, Place> {
  private GeocodeCallback callback;
  private double latitude;
  private double longitude;
  private AddressLookup geocoder;

  /**
   * The varargs are ignored; the coordinates come from the constructor. Any exception is logged
   * and turns into a null place, so the callback still fires.
   */
  @Override protected Place doInBackground(Object... args) {
    Place place = null;
    try {
      place = geocoder.reverseGeocode(latitude, longitude);
    } catch (Exception e) {
      Log.e("SetAddressAsynchTask", "Error geocoding ", e);
    }
    return place;
  }

  public SetAddressAsynchTask(AddressLookup geocoder, double latitude, double longitude, GeocodeCallback callback) {
    this.geocoder = geocoder;
    this.latitude = latitude;
    this.longitude = longitude;
    this.callback = callback;
  }

  @Override
  protected void onPreExecute() {
  }

  @Override
  protected void onPostExecute(Place address) {
    // Runs on the main thread, and passes the original coordinates even when the address is null.
    callback.onAddressResolved(latitude, longitude, address);
  }
}
