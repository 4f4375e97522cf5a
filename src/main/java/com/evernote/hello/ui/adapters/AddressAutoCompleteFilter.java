/*
 * Supplies address suggestions to an AddressAutoCompleteAdapter. performFiltering runs off the UI
 * thread and answers repeated queries from the adapter's static suggestionCache. Otherwise it
 * calls searchAddresses, which asks the Google Places autocomplete service or, when
 * BootstrapHelper.isEvernoteChina() is true, the AMap POI search around the adapter's latitude and
 * longitude. Each suggestion is a Pair whose first element is the text shown. publishResults runs
 * on the UI thread: it drops results for a query the adapter no longer holds, puts
 * adapter.firstSuggestion at the top, refreshes the list and starts any pending callback.
 */
package com.evernote.hello.ui.adapters;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;
import android.widget.Filter;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;
import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.R;
import com.evernote.hello.location.Place;
import com.evernote.hello.location.PlaceLookup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddressAutoCompleteFilter extends Filter {
    public AddressAutoCompleteFilter(AddressAutoCompleteAdapter addressautocompleteadapter) {
        super();
        adapter = addressautocompleteadapter;
    }

    @Override
    protected final void publishResults(CharSequence charsequence, android.widget.Filter.FilterResults filterresults) {
        String searchText = adapter.getSearchText();
        // Results for text other than the adapter's current search text are stale and are ignored;
        // a null search text accepts any result.
        if (searchText == null || searchText.equals(charsequence.toString())) {
            if (filterresults != null && filterresults.values != null) {
                // Copied because the values list is the same object stored in suggestionCache, and
                // the insert below must not alter the cached entry.
                adapter.suggestions = new ArrayList((List) filterresults.values);
            } else {
                adapter.suggestions = new ArrayList();
            }
            // The first suggestion is prepended unless the top result already matches it ignoring
            // case: with firstSuggestion "Main St" and a top result "main st", nothing is added.
            // An empty result list stays empty.
            if (!adapter.suggestions.isEmpty()
                    && !((String) ((Pair) adapter.suggestions.get(0)).first)
                            .equalsIgnoreCase(adapter.firstSuggestion)) {
                Pair pair = new Pair(adapter.firstSuggestion, null);
                adapter.suggestions.add(0, pair);
            }
            adapter.notifyDataSetChanged();
            // The callback is cleared before it is started so it runs once, and it runs on a new
            // thread rather than the UI thread.
            Runnable runnable = adapter.getPendingCallback();
            if (runnable != null) {
                adapter.clearPendingCallback();
                (new Thread(runnable)).start();
            }
        }
    }

    @Override
    protected final android.widget.Filter.FilterResults performFiltering(CharSequence charsequence) {
        android.widget.Filter.FilterResults filterresults;
        List list;
        try {
            // A null constraint yields an empty list and bypasses the cache.
            if (charsequence == null) {
                list = new ArrayList();
            } else if (AddressAutoCompleteAdapter.suggestionCache.containsKey(charsequence.toString())) {
                list = (List) AddressAutoCompleteAdapter.suggestionCache.get(charsequence.toString());
            } else {
                list = searchAddresses(charsequence.toString());
                // Any completed search is cached, even an empty one, so a repeated query is
                // answered from the cache; a search that throws is not cached.
                AddressAutoCompleteAdapter.suggestionCache.put(charsequence.toString(), list);
            }
            filterresults = new android.widget.Filter.FilterResults();
            filterresults.values = list;
            int i;
            if (list == null) {
                i = 0;
            } else {
                i = list.size();
            }
            filterresults.count = i;
            return filterresults;
        } catch (IOException ioexception) {
            // On failure the values are null, which publishResults turns into an empty list.
            Log.e("AddressAutoCompleteAdapter", "Error filtering results", ioexception);
            filterresults = new android.widget.Filter.FilterResults();
            filterresults.values = null;
            filterresults.count = 0;
            return filterresults;
        }
    }

    /**
     * Returns Pairs of display text and a second string: the prediction's reference for Google, or
     * the display text again for AMap, whose Place is also stored in placeDetailsCache under that
     * text. HTTP, JSON and AMap errors all surface as IOException.
     */
    private List searchAddresses(String s) throws IOException {
        ArrayList resultList;
        resultList = new ArrayList();
        if (!BootstrapHelper.isEvernoteChina()) {
            HttpClient client = new DefaultHttpClient();
            String url;
            HttpGet httpget;
            try {
                Object formatArgs[] = new Object[4];
                formatArgs[0] = URLEncoder.encode(s);
                formatArgs[1] = Double.valueOf(adapter.latitude);
                formatArgs[2] = Double.valueOf(adapter.longitude);
                formatArgs[3] = Integer.valueOf(5000);
                // The US locale keeps '.' as the decimal mark in %f, so latitude 52.5 is written
                // 52.500000; a locale using ',' would corrupt the comma-separated location pair.
                url = String
                        .format(new Locale("en", "US"),
                                "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=%s&sensor=true&types=geocode&location=%f,%f&radius=%d&key="
                                        + adapter.context.getString(R.string.google_places_key), formatArgs);
                httpget = new HttpGet(PlaceLookup.serviceUrl(url));
                HttpResponse httpresponse = client.execute(httpget);
                StatusLine statusline = httpresponse.getStatusLine();
                // On a non-200 status the response stream is closed before the reason phrase is
                // thrown.
                if (statusline.getStatusCode() != 200) {
                    httpresponse.getEntity().getContent().close();
                    throw new IOException(statusline.getReasonPhrase());
                }
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                httpresponse.getEntity().writeTo(bytearrayoutputstream);
                bytearrayoutputstream.close();
                String body;
                JSONObject jsonobject;
                String status;
                body = bytearrayoutputstream.toString();
                jsonobject = new JSONObject(body);
                status = jsonobject.optString("status");
                // Any status other than "OK" gives an empty list, not an error.
                if (status != null && status.equals("OK")) {
                    JSONArray jsonarray = jsonobject.getJSONArray("predictions");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        String description;
                        JSONObject prediction;
                        prediction = jsonarray.getJSONObject(i);
                        // A prediction missing description or reference throws JSONException and
                        // fails the whole search.
                        description = prediction.getString("description");
                        resultList.add(new Pair(description, prediction.getString("reference")));
                    }
                }
            } catch (ClientProtocolException clientprotocolexception) {
                Log.e("AddressAutoCompleteAdapter", "Error making google autocomplete request", clientprotocolexception);
                throw clientprotocolexception;
            } catch (JSONException jsonexception) {
                Log.e("AddressAutoCompleteAdapter", "Error making google autocomplete request", jsonexception);
                throw new IOException(jsonexception.toString());
            } finally {
                // A new client is made per call, so its connection manager is shut down on every
                // exit path.
                client.getConnectionManager().shutdown();
            }
        } else {
            try {
                // The adapter's context is cast to Activity, so this branch needs an Activity
                // context.
                com.amap.mapapi.c.b_2 searchBuilder = new com.amap.mapapi.c.b_2((Activity) adapter.context,
                        new com.amap.mapapi.c.c(s, ""));
                // The search is limited to a 5000 radius around the adapter's position only when
                // both coordinates are non-zero.
                if (adapter.latitude != 0 && adapter.longitude != 0) {
                    // GeoPoint takes integer microdegrees: 39.5 becomes 39500000, with any finer
                    // fraction truncated by the cast.
                    GeoPoint center = new GeoPoint((int) (adapter.latitude * 1E6), (int) (adapter.longitude * 1E6));
                    com.amap.mapapi.c.d bound = new com.amap.mapapi.c.d(center, 5000);
                    searchBuilder.a(bound);
                }
                searchBuilder.b();
                com.amap.mapapi.c.a_2 pages = searchBuilder.a();
                if (pages != null && pages.a() > 0) {
                    List<PoiItem> list = pages.b();
                    if (list != null && list.size() > 0) {
                        for (PoiItem item : list) {
                            String display = "";
                            Place place = new Place();
                            place.setName(item.b());
                            place.setVicinity(item.c());
                            place.setPlace(item.b());
                            place.setFormattedAddress(item.c());
                            place.setLatitude(item.d().b() * 1E-6);
                            place.setLongitude(item.d().a() * 1E-6);
                            display = item.b();
                            // The display text is the place name alone, or "name, vicinity" when a
                            // vicinity is present: "Cafe" and "1 Main Rd" give "Cafe, 1 Main Rd".
                            if (item.c() != null && item.c().length() > 0) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(item.b());
                                sb.append(", ");
                                sb.append(item.c());
                                display = sb.toString();
                            }
                            resultList.add(new Pair(display, display));
                            // The display text is the cache key, so two results with the same text
                            // keep only the later Place.
                            AddressAutoCompleteAdapter.placeDetailsCache.put(display, place);
                        }
                    }
                }
            } catch (com.amap.mapapi.core.a_2 searchError) {
                searchError.printStackTrace();
                // Rethrown as IOException so performFiltering handles both branches alike.
                throw new IOException(searchError.toString());
            }
        }
        return resultList;
    }

    /**
     * Read for search text, position, context and firstSuggestion; its suggestions list is
     * replaced on each publish.
     */
    final AddressAutoCompleteAdapter adapter;
}
