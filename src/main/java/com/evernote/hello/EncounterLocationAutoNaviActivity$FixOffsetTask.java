package com.evernote.hello;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.amap.mapapi.c.c;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;
import com.evernote.hello.contact.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Searches for the place by its name and chunks of its address near its coordinates
 * and moves the map to the position of the first match.
 */
public class EncounterLocationAutoNaviActivity$FixOffsetTask extends AsyncTask<Place, Boolean, Place>{
    final EncounterLocationAutoNaviActivity activity;
    private Context context;

    public EncounterLocationAutoNaviActivity$FixOffsetTask(EncounterLocationAutoNaviActivity encounterLocationAutoNaviActivity, Context context) {
        this.activity = encounterLocationAutoNaviActivity;
        this.context = context;
    }

    @Override
    protected Place doInBackground(Place... places) {

        String name = places[0].getName();
        String address = places[0].getAddress();
        double latitude = places[0].getLatitude();
        double longitude = places[0].getLongitude();
        // Only the first two patterns are tried: the place name, then the address chunk that was
        // added last.
        int attempts = 2;

        for (String pattern : getChunkedPattern(address, name)) {
            if (attempts-- > 0) {
                Place place = searchLocation(pattern, latitude, longitude);
                if (place != null) {
                    return place;
                }
            } else {
                break;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Place place) {
        // A null result means no match, and the activity keeps its coordinates.
        if (place != null) {
            activity.latitude = place.getLatitude();
            activity.longitude = place.getLongitude();
            activity.moveMap(activity.latitude, activity.longitude, 17);
        }
    }

    private Place searchLocation(String address, double latitude, double longitude) {
        Place place = null;
        try {
            // Empty or null search strings skip the search and return null.
            if (!TextUtils.isEmpty(address)) {
                com.amap.mapapi.c.b_2 builder = new com.amap.mapapi.c.b_2((Activity) context,
                        new c(address, ""));
                GeoPoint location = new GeoPoint((int) (1e6 * latitude), (int) (1e6 * longitude));
                builder.a(new com.amap.mapapi.c.d(location, 1500));
                com.amap.mapapi.c.a_2 service = builder.a();
                if (service != null &&  service.a() > 0) {
                    List<PoiItem> pois = service.b();
                    if (pois != null && pois.size() > 0) {
                        PoiItem poiItem = pois.get(0);
                        place = new Place();
                        place.setName(poiItem.b());
                        place.setAddress(poiItem.c());
                        // Scaled by 1e-6, the inverse of the 1e6 factor used for the search point.
                        place.setLatitude(poiItem.d().b() * 1e-6);
                        place.setLongitude(poiItem.d().a() * 1e-6);
                    }
                }
            }
        } catch (com.amap.mapapi.core.a_2 e){
            // search failed, no place found
            place = null;
        }
        return place;
    }

    /**
     * The query always comes first. Each run of digits, Latin letters, spaces, '-' or '.' that
     * starts more than 4 characters after the previous run adds an address prefix. The prefix ends
     * at that run's end, or at its start when the run ends past 10 characters and past three
     * quarters of the address. The address must not be null.
     */
    private List<String> getChunkedPattern(String address, String query) {
        List<String> chunks = new ArrayList<String>();
        // -5 makes the first run always count, since any start of 0 or more exceeds -5 by more
        // than 4.
        int start = -5;
        boolean add;
        Pattern pattern = Pattern.compile("[\\s\\da-zA-Z-.]+");
        Matcher matcher = pattern.matcher(address);
        while (matcher.find()) {
            // length / 3 > 3 holds only for addresses of at least 12 characters. For those, the
            // first third is added when the first run starts after it.
            if (chunks.isEmpty() && matcher.start() > address.length() / 3 && address.length() / 3 > 3) {
                chunks.add(0, address.substring(0, address.length() / 3));
            }
            add = matcher.start() - start > 4;
            start = matcher.end();

            if (add) {
                if (matcher.end() > 10 && matcher.end() > address.length() * .75) {
                    chunks.add(0, address.substring(0, matcher.start()));
                } else {
                    chunks.add(0, address.substring(0, matcher.end()));
                }
            }
        }
        // With no runs, the order becomes: query, full address, first third.
        if (chunks.isEmpty()) {
            chunks.add(0, address.substring(0, address.length() / 3));
            chunks.add(0, address);
        }

        chunks.add(0, query);

        return chunks;
    }
}
