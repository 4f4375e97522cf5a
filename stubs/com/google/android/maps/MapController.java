// Plain stand-in for the Google Maps add-on's MapController (the map renderer library for
// Android): it moves the stand-in MapView's centre and zoom at once.
package com.google.android.maps;

public class MapController {
    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    public int setZoom(int zoomLevel) {
        view.zoom = zoomLevel;
        return zoomLevel;
    }

    public void animateTo(GeoPoint point) {
        view.center = point;
    }
}
