/*
 * Holds the outcome of one fetch: the bitmap, which is null when the download or decode failed,
 * the coordinates it was requested for, and the fetcher that made it.
 */
package com.evernote.hello.ui.widgets.location;

import android.graphics.Bitmap;

/**
 * Holds the map image fetched for a location.
 */
public final class MapImageResult {

    private Bitmap bitmap;
    private double latitude;
    private double longitude;
    final StreetViewMapFetcher fetcher;
    
    public MapImageResult(StreetViewMapFetcher fetcher, Bitmap bitmap, double latitude, double longitude) {
        this.fetcher = fetcher;
        this.bitmap = bitmap;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }
}
