// Stands in for the AutoNavi map library's POI fetcher (com.amap.mapapi.c, obfuscated e): it searches by
// the query's words, within the bound when one is given. The POI service is reached through the same
// loopback place-search stand-in as the other place services (setting hello.places.host); without it
// every search fails with the service exception.
package com.amap.mapapi.c;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public final class e {
    private final f request;
    private final Proxy proxy;
    private int pageSize = 20;
    private ArrayList<PoiItem> items = new ArrayList<PoiItem>();

    public e(f request, Proxy proxy) {
        this.request = request;
        this.proxy = proxy;
    }

    /** Runs the search. */
    public void a() throws com.amap.mapapi.core.a_2 {
        String host = System.getProperty("hello.places.host");
        if (host == null) {
            throw new com.amap.mapapi.core.a_2("no POI service");
        }
        try {
            // The query's words, and the bound when one is given.
            String query = "/maps/api/place/search/json?name=" + URLEncoder.encode(request.query.a(), "UTF-8");
            if (request.bound != null) {
                GeoPoint center = request.bound.c();
                query += "&location=" + center.c() / 1E6 + "," + center.d() / 1E6 + "&radius=" + request.bound.d();
            }
            URL url = new URL(host + query);
            InputStream in = url.openConnection(proxy).getInputStream();
            JSONArray results = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("results");
            in.close();
            items = new ArrayList<PoiItem>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject r = results.getJSONObject(i);
                JSONObject loc = r.getJSONObject("geometry").getJSONObject("location");
                items.add(new PoiItem(r.getString("name"), r.optString("vicinity"),
                        new GeoPoint((int) (loc.getDouble("lat") * 1E6), (int) (loc.getDouble("lng") * 1E6))));
            }
        } catch (Exception ex) {
            throw new com.amap.mapapi.core.a_2(String.valueOf(ex.getMessage()));
        }
    }

    public void a(int size) {
        pageSize = size;
    }

    public ArrayList<PoiItem> d() {
        return new ArrayList<PoiItem>(items.subList(0, Math.min(pageSize, items.size())));
    }

    public int f() {
        return pageSize;
    }

    public int g() {
        return items.size();
    }
}
