/*
 * Backs an address auto-complete dropdown. suggestions holds Pair entries whose first value is the
 * text shown and whose second is the place reference string; the AddressAutoCompleteFilter built
 * in the constructor is handed out through getFilter. getCount, getItem and getView all read that
 * list and treat a null list, or a position at or past its end, as empty: they log and return 0 or
 * null. loadPlaceDetails turns a chosen row into a Place, checking a static cache before making a
 * blocking Places details request.
 */
package com.evernote.hello.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.hello.location.AddressUtil;
import com.evernote.hello.location.Place;
import com.evernote.hello.location.PlaceLookup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddressAutoCompleteAdapter extends BaseAdapter implements Filterable {
    /**
     * Static, so entries are shared by every adapter instance for the life of the process.
     */
    static Map suggestionCache = new HashMap();
    /**
     * Maps a place reference to its parsed Place. Only successful lookups are stored, so a failed
     * reference is requested again on the next call.
     */
    static Map placeDetailsCache = new HashMap();
    List suggestions;
    Context context;
    /**
     * Held weakly so the adapter does not keep the anchor view reachable. It stays null when the
     * constructor gets no view, and AddressTouchListener checks both cases.
     */
    WeakReference anchorView = null;
    String firstSuggestion;
    double latitude;
    double longitude;
    private LayoutInflater inflater;
    private String searchText;
    private AddressAutoCompleteFilter filter;
    private Runnable pendingCallback;

    public AddressAutoCompleteAdapter(Context context, View anchorView) {
        this.filter = new AddressAutoCompleteFilter(this);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Resolved once from resources when the adapter is created.
        this.firstSuggestion = this.context.getString(R.string.map_activity_address_search_first_suggest);
        if (anchorView != null) {
            this.anchorView = new WeakReference(anchorView);
        }

    }

    /**
     * A null list counts as zero rows, so the other methods can compare positions against this
     * without their own null check.
     */
    public final int getCount() {
        int size = 0;
        if (this.suggestions != null) {
            size = this.suggestions.size();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("getCount() returning ").append(size);
        return size;
    }

    /**
     * Runs the HTTP request on the calling thread and returns null for an out-of-range index, a
     * non-OK status, a non-200 reply or any request or parse error. A cache hit returns with no
     * network work.
     */
    public final Place loadPlaceDetails(int i) {
        Place place = null;
        if (this.suggestions == null || i >= this.getCount()) {
            StringBuilder sb = new StringBuilder();
            sb.append("getItem index is out of range=(").append(i).append(")");
            Log.e("AddressAutoCompleteAdapter", sb.toString());
        } else {
            // The second value of the Pair is the place reference that is sent to the details
            // endpoint and used as the cache key.
            String placeId = (String) ((Pair)this.suggestions.get(i)).second;
            place = (Place)placeDetailsCache.get(placeId);
            if (place == null) {
                // A new client is made for each miss and shut down in the finally block, so no
                // connections outlive this call.
                HttpClient httpclient = new DefaultHttpClient();
                place = null;

                try {
                    String url = String.format(Locale.US,
                            "https://maps.googleapis.com/maps/api/place/details/json?reference=%s&sensor=false&key="
                                    + AddressAutoCompleteAdapter.this.context.getString(R.string.google_places_key), placeId);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Invoking request:").append(url);
                    HttpGet request = new HttpGet(PlaceLookup.serviceUrl(url));
                    HttpResponse response = httpclient.execute(request);
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                    if (statusCode == 200) {
                        // The whole response body is read into memory before JSON parsing.
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        out.close();
                        String buffer = out.toString();
                        JSONObject jsonObject = new JSONObject(buffer);
                        String status = jsonObject.optString("status");
                        if (status != null && status.equals("OK")) {
                            place = AddressUtil.parsePlace(jsonObject.optJSONObject("result"));
                            placeDetailsCache.put(placeId, place);
                        } else {
                            StringBuilder sb3 = new StringBuilder();
                            sb3.append("Status is not OK invoking place details API:").append(status);
                            Log.e("AddressAutoCompleteAdapter", sb3.toString());
                            // Returning from inside the try still runs the finally block, so the
                            // client is shut down on this path too.
                            return null;
                        }
                    } else {
                        // The body stream is closed before the throw. The IOException is then
                        // caught just below, logged, and place stays null.
                        response.getEntity().getContent().close();
                        throw new IOException(statusLine.getReasonPhrase());
                    }
                } catch (ClientProtocolException e) {
                    Log.e("AddressAutoCompleteAdapter", "Error making google place details request", e);
                } catch (JSONException e) {
                    Log.e("AddressAutoCompleteAdapter", "Error making google place details request", e);
                } catch (IOException e) {
                    Log.e("AddressAutoCompleteAdapter", "Error making google place details request", e);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            }
        }
        return place;
    }

    /**
     * Returns only the display text (Pair.first), not the reference. Use loadPlaceDetails to get
     * the resolved Place.
     */
    public final Object getItem(int position) {
        StringBuilder sb = new StringBuilder();
        sb.append("getItem(").append(position).append(") invoked");
        Object text = null;
        if (suggestions != null && position < getCount()) {
            text = ((Pair)suggestions.get(position)).first;
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("getItem index is out of range=(").append(position).append(")");
            Log.e("AddressAutoCompleteAdapter", sb2.toString());
        }
        return text;
    }

    /**
     * Ids are just positions, so they change whenever the suggestion list is replaced.
     */
    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        StringBuilder sb = new StringBuilder();
        sb.append("getView(").append(position).append(") invoked");
        View view = null;
        if (suggestions != null && position < getCount()) {
            // A recycled row is reused as it is, and only its text is rewritten below.
            if (convertView == null) {
                view = inflater.inflate(R.layout.address_item, parent, false);
            } else {
                view = convertView;
            }

            TextView itemView = null;
            // If the inflated root is itself the title view it is used directly and gets no touch
            // listener. Otherwise the child title gets an AddressTouchListener, which is attached
            // again on every bind.
            if (view.getId() == R.id.title) {
                itemView = (TextView)view;
            } else {
                itemView = (TextView)view.findViewById(R.id.title);
                itemView.setOnTouchListener(new AddressTouchListener(this));
            }

            itemView.setText((CharSequence)((Pair)suggestions.get(position)).first);
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("getView position is out of range=(").append(position).append(")");
            Log.e("AddressAutoCompleteAdapter", sb2.toString());
        }
        return view;
    }

    public final Filter getFilter() {
        return this.filter;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final Runnable getPendingCallback() {
        return this.pendingCallback;
    }

    public final void clearPendingCallback() {
        this.pendingCallback = null;
    }

    public final String getSearchText() {
        return this.searchText;
    }
}
