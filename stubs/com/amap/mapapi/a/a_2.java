// Stands in for the AutoNavi map library's geocoder (com.amap.mapapi.a, obfuscated a), answering
// through the platform geocoder.
package com.amap.mapapi.a;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public a_2(Context context, byte mode) {
        this(context);
    }

    /** Addresses near a point. */
    public List<Address> a(double latitude, double longitude) throws com.amap.mapapi.core.a_2 {
        try {
            return new Geocoder(context).getFromLocation(latitude, longitude, 5);
        } catch (IOException e) {
            throw new com.amap.mapapi.core.a_2(e.getMessage());
        }
    }

    /** A GPS fix as the map's own coordinates; without the map's offset table they are the same. */
    public List<Address> b(double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        List<Address> list = new ArrayList<Address>();
        list.add(address);
        return list;
    }
}
