/*
 * Searches for places around a location with a Google Places nearby search and turns the JSON
 * reply into Place objects. findNearby builds the request URL, fetches it through the inherited
 * fetchUrl, and passes the body to parsePlaces. parsePlaces either returns the list or throws a
 * PlaceException: code 100 for an over-limit status, 102 for any other failure.
 */
package com.evernote.hello.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.evernote.hello.R;
import com.evernote.hello.contact.Place;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds places near a location using a Google Places search.
 */
public class GooglePlacesProvider extends PlaceLookup {
	private static final String TAG = GooglePlacesProvider.class.getSimpleName();

	/**
	 * Sets the inherited type to 1 and keeps the context, which supplies the key resource and goes
	 * into each PlaceException.
	 */
	protected GooglePlacesProvider(Context context) {
		this.type = 1;
		this.context = context;
	}
	
	@Override
	public final List findNearby(Location location) throws PlaceException {
		List list = null;
		try {
			String searchUrl = buildPlacesUrl(location);
			String response = fetchUrl(searchUrl);
			list = parsePlaces(response);
		} catch (UnsupportedEncodingException e) {
			// do nothing
		}
		return list;
	}
	
	private String buildPlacesUrl(Location location) throws UnsupportedEncodingException {
		String sensor = "true";
		// The pair is joined before encoding, so the comma is escaped too: latitude 40.5 and
		// longitude -73.9 become location=40.5%2C-73.9.
		String latLng = location.getLatitude() + "," + location.getLongitude();
		String radius = String.valueOf(500);

		String key = context.getString(R.string.google_places_key);

		String placesSearchString = "location=%s&radius=%s&sensor=%s&key=%s&language=%s";
		placesSearchString = String.format(placesSearchString, URLEncoder.encode(latLng, "UTF-8"), URLEncoder.encode(radius, "UTF-8"),
				URLEncoder.encode(sensor, "UTF-8"), URLEncoder.encode(key, "UTF-8"),
				URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8"));

		return "https://maps.googleapis.com/maps/api/place/search/json?" + placesSearchString;
	}

	private List parsePlaces(String jsonString) throws PlaceException {
		List placesList = null;

		if (jsonString != null) {
			try {
				// see if the JSON data contained an API error
				JSONObject root = new JSONObject(jsonString);
				// OK gives the list. ZERO_RESULTS returns null rather than an empty list.
				// OVER_QUERY_LIMIT throws code 100. A missing or unknown status, like bad JSON,
				// ends in code 102 below.
				String status = optString(root, "status");
				if (status != null) {
					if (status.equals("OK")) {
						placesList = new ArrayList();

						JSONArray placesJsonArray = optJsonArray(root, "results");
						int len = placesJsonArray.length();

						for (int i = 0; i < len; i++) {
							JSONObject place = placesJsonArray.getJSONObject(i);
							if (place != null) {
								// These stay 0 unless both geometry and its nested location object
								// are found.
								double lat = 0;
								double lng = 0;

								JSONObject geometry = optJsonObject(place, "geometry");
								if (geometry != null) {
									JSONObject location = optJsonObject(geometry, "location");
									if (location != null) {
										lat = optDouble(location, "lat");
										lng = optDouble(location, "lng");
									}
								}

								Place p = new Place();
								// getString throws when name is absent, which sends the whole
								// response to the 102 path, while a missing vicinity just leaves
								// the address null.
								p.setName(place.getString("name"));
								p.setAddress(place.optString("vicinity", null));
								p.setLatitude(lat);
								p.setLongitude(lng);

								placesList.add(p);
							}
						}
						return placesList;
					}
					if (status.equals("ZERO_RESULTS")) {
						return placesList;
					}
					if (status.equals("OVER_QUERY_LIMIT")) {
						throw new PlaceException(this.context, 100);
					}
					Log.e(TAG, "Unexpected error. Status: " + status);
				}
			} catch (JSONException e) {
				Log.e(TAG, "Error parsing json from Google places", e);
			}
		}

		throw new PlaceException(this.context, 102);
	}
}
