// Stands in for the AutoNavi map library's point (com.amap.mapapi.core.GeoPoint): micro-degrees.
package com.amap.mapapi.core;

public class GeoPoint {
    private final long latE6;
    private final long lonE6;

    public GeoPoint(int latE6, int lonE6) {
        this.latE6 = latE6;
        this.lonE6 = lonE6;
    }

    /** The long form takes the longitude first, as the bound arithmetic hands them over. */
    public GeoPoint(long lonE6, long latE6) {
        this.latE6 = latE6;
        this.lonE6 = lonE6;
    }

    public int a() {
        return (int) lonE6;
    }

    public int b() {
        return (int) latE6;
    }

    public long c() {
        return latE6;
    }

    public long d() {
        return lonE6;
    }

    @Override
    public String toString() {
        return latE6 + "," + lonE6;
    }
}
