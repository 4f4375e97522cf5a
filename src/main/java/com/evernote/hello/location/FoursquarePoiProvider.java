/*
 * Looks up venues within 500 m of a location through a venue-search web API and turns each one
 * into a Place. findNearby builds the URL from the location and the client id and secret string
 * resources, fetches it with fetchUrl, and passes the text to parseVenues. parseVenues either
 * returns a list or throws PlaceException. formatAddress orders the street, city and state parts
 * according to the default locale's language.
 */
package com.evernote.hello.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.evernote.hello.R;
import com.evernote.hello.contact.Place;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoursquarePoiProvider extends PlaceLookup {

    private static final String TAG = FoursquarePoiProvider.class.getSimpleName();


    protected FoursquarePoiProvider(final Context context) {
        type = 2;
        this.context = context;
    }

    private String buildRequestUrl(final Location location) throws UnsupportedEncodingException {
        String url = "https://api.foursquare.com/v2/venues/search?";
        // Locale.US keeps a dot as the decimal separator on any device. Six decimals gives, for
        // example, ll=31.230416,121.473701.
        final String query = String.format(Locale.US, "ll=%.6f,%.6f&radius=%d&client_secret=%s&client_id=%s&limit=50&v=%s", Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()), Integer.valueOf(500), context.getString(R.string.foursquare_client_secret), context.getString(R.string.foursquare_client_id), "20120907");

        url += query;
        return url;
    }

    /**
     * Only a meta code of 200 with a response.venues array returns a list. A null text, JSON
     * errors, a missing meta, response or venues, and a non-200 code all reach the throw at the
     * end.
     */
    private List parseVenues(final String responseString) throws PlaceException {
        List places = null;
        if (responseString != null) {
            try {
                final JSONObject doc = new JSONObject(responseString);
                final JSONObject meta = optJsonObject(doc, "meta");
                
                if (meta != null) {
                    final int code = optInt(meta, "code");
                    // Error details are only logged. Of the error types, only rate_limit_exceeded
                    // throws its own exception; the others fall through to the final throw.
                    if (code != 200) {
                        Log.e(TAG, "foursquare returns error code: " + code);
                        final String errorDetail = optString(meta, "errorDetail");
                        if (errorDetail != null) {
                            Log.e(TAG, "foursquare returns errorDetail: " + errorDetail);
                        }
                        final String errorMessage = optString(meta, "errorMessage");
                        if (errorMessage != null) {
                            Log.e(TAG, "foursquare returns errorMessage: " + errorMessage);
                        }
                        final String errorType = optString(meta, "errorType");
                        if (errorType != null) {
                            Log.e(TAG, "foursquare returns errorType: " + errorType);

                            if (errorType.equals("rate_limit_exceeded")) {
                                Log.e(TAG, "reached foursquare API rate limit");
                                throw new PlaceException(context, 100);
                            }
                        }
                    } else {
                        final String deprecated = optString(meta, "deprecated");
                        if(deprecated != null) {
                            Log.e(TAG, "foursquare returns deprecated: " + deprecated);
                        }

                        final JSONObject response = optJsonObject(doc, "response");
                        if (response != null) {
                            final JSONArray venues = optJsonArray(response, "venues");
                            if (venues != null) {
                                // An empty venues array yields an empty list, not an exception.
                                places = new ArrayList();
                                final int venueCount = venues.length();

                                for (int i = 0; i < venueCount; ++i) {
                                    final JSONObject venue = venues.getJSONObject(i);
                                    if (venue != null) {

                                        // A venue with no location object keeps 0.0, 0.0 and a
                                        // null address.
                                        double lat = 0.0;
                                        double lon = 0.0;
                                        String address = null;

                                        JSONObject location = optJsonObject(venue, "location");
                                        if (location != null) {


                                            lat = optDouble(location, "lat");
                                            lon = optDouble(location, "lng");

                                            String streetAddress = location.optString("address", null);
                                            String cityName = location.optString("city", null);
                                            String stateName = location.optString("state", null);
                                            String postalCode = location.optString("postalCode", null);
                                            String countryName = location.optString("country", null);

                                            // Returns an empty string, never null, when street,
                                            // city and state are all missing.
                                            address = formatAddress(streetAddress, cityName, stateName);
                                        }


                                        final Place place = new Place();
                                        // A venue without a name throws JSONException, which
                                        // abandons the whole list through the catch and the final
                                        // throw.
                                        place.setName(venue.getString("name"));
                                        place.setAddress(address);
                                        place.setLatitude(lat);
                                        place.setLongitude(lon);
                                        places.add(place);
                                    }
                                }
                                return places;
                            } else {
                                Log.e(TAG, "No venues in foursquare http response");
                            }
                        } else {
                            Log.e(TAG, "No response in foursquare http response");
                        }
                    }
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Error parsing json from foursquare http response: ", e);
            }
        } 

        throw new PlaceException(context, 102);
    }


    /**
     * For Chinese, Japanese or Korean UI languages, the order is state, city, street joined by
     * spaces; otherwise it is street, city, state joined by ", ". Example: "1 Main St",
     * "Springfield", "IL" gives "1 Main St, Springfield, IL", or "IL Springfield 1 Main St" for
     * those languages. Separators appear only between parts that are present.
     */
    private static String formatAddress(String street, String city, String state) {
        StringBuilder sb = new StringBuilder();
        // Read on every call, so a locale change applies to the next parse.
        String locale = Locale.getDefault().getLanguage();
        if (locale.equalsIgnoreCase(Locale.CHINESE.getLanguage())
                || locale.equalsIgnoreCase(Locale.JAPANESE.getLanguage())
                || locale.equalsIgnoreCase(Locale.KOREAN.getLanguage())) {

            if (state != null) {
                sb.append(state);
            }

            if (city != null) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(city);
            }

            if (street != null) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(street);
            }
        } else {
            if (street != null) {
                sb.append(street);
            }

            if (city != null) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(city);
            }

            if (state != null) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(state);
            }
        }
        return sb.toString();
    }

    @Override
    public final List findNearby(final Location location) throws PlaceException {
        List places = null;
        try {
            String url = buildRequestUrl(location);
            String jsonText = fetchUrl(url);
            places = parseVenues(jsonText);
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        // Null only when UnsupportedEncodingException was caught; PlaceException from parseVenues
        // propagates.
        return places;
    }

}
