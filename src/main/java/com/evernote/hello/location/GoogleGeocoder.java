/*
 * Reverse-geocodes coordinates through the Google geocoding web service. A query is built from
 * latitude, longitude and the device language, fetched with the inherited fetchUrl, and parsed
 * from JSON into a Place. A failed fetch or an unusable reply yields null; only quota or denial
 * statuses raise an exception.
 */
package com.evernote.hello.location;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGeocoder extends AddressLookup {
  private static final String TAG = GoogleGeocoder.class.getSimpleName();

  public GoogleGeocoder(Context context) {
    super(context);
  }

  public final Place reverseGeocode(Location location) throws GeocodeException {
    // A null location yields null without a request.
    return location != null ? reverseGeocode(location.getLatitude(), location.getLongitude()) : null;
  }

  public final Place reverseGeocode(double latitude, double longitude) throws GeocodeException {
    String response = null;
    try {
      // Each value is URL-encoded, and the language comes from the default locale. For example,
      // 51.5 is sent as the text "51.5".
      String queryString = String.format("https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=true&language=%s",
              URLEncoder.encode(Double.toString(latitude), "UTF-8"),
              URLEncoder.encode(Double.toString(longitude), "UTF-8"),
              URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8"));
      response = fetchUrl(queryString);
    } catch (UnsupportedEncodingException e) {
      Log.e(TAG, "Cannot encode query. charsetName: " + "UTF-8");
    }
    return parseResponse(response);
  }

  /**
   * A null or empty string gives null. Status OK hands the results array to
   * AddressUtil.parsePlace. OVER_QUERY_LIMIT or REQUEST_DENIED throws code 100. Any other status,
   * or JSON that fails to parse, is logged and gives null.
   */
  private Place parseResponse(String string) throws GeocodeException {
    Place address = null;
    if (!TextUtils.isEmpty(string)) {
      try {
        JSONObject response = new JSONObject(string);
        String status = response.optString("status");
        if (status != null && status.equalsIgnoreCase("OK")) {
          JSONArray responses = response.optJSONArray("results");
          address = AddressUtil.parsePlace(responses);
        } else {
          Log.e(TAG, "Error returned by Google Geocode. Status: " + status);
          if (status.equalsIgnoreCase("OVER_QUERY_LIMIT")
                  || status.equalsIgnoreCase("REQUEST_DENIED")) {
            throw new GeocodeException(100);
          }
        }
      } catch (JSONException e) {
        Log.e(TAG,"Error parsing JSON response from Google Geocode. Response: " + string, e);
      }
    }
    return address;
  }

}
