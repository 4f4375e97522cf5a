// Plain stand-in for the AutoNavi map library's overlay item (com.amap.mapapi.core.OverlayItem):
// b() is the title, c() the snippet, d() the point.
package com.amap.mapapi.core;

public class OverlayItem {
    private final GeoPoint point;
    private final String title;
    private final String snippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public String b() {
        return title;
    }

    public String c() {
        return snippet;
    }

    public GeoPoint d() {
        return point;
    }
}
