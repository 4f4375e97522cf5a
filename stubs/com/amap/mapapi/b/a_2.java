// Stands in for the AutoNavi map library's location proxy (com.amap.mapapi.b, obfuscated a), passing
// through to the platform location manager.
package com.amap.mapapi.b;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public final class a_2 {
    private final LocationManager manager;

    private a_2(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public List<String> a() {
        return manager.getAllProviders();
    }

    public void a(String provider, float minDistance, LocationListener listener) {
        manager.requestLocationUpdates(provider, 0L, minDistance, listener);
    }

    public void a(LocationListener listener) {
        manager.removeUpdates(listener);
    }

    public void b() {
    }
}
