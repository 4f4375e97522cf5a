// Stands in for the AutoNavi map library's point of interest (com.amap.mapapi.core.PoiItem).
package com.amap.mapapi.core;

public class PoiItem {
    private final String name;
    private final String address;
    private final GeoPoint point;

    public PoiItem(String name, String address, GeoPoint point) {
        this.name = name;
        this.address = address;
        this.point = point;
    }

    public String b() {
        return name;
    }

    public String c() {
        return address;
    }

    public GeoPoint d() {
        return point;
    }
}
