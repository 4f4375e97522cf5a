// Plain stand-in for the AutoNavi map library's MapView (com.amap.mapapi.map.MapView): an empty
// view that keeps its centre, zoom and overlays but draws no map. g() is the centre, h() the
// controller, i() the overlays, j() the projection (a flat one: one pixel per microdegree from the
// centre at the view's middle).
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private final List<a_2> overlays = new ArrayList<a_2>();
    private final Controller controller = new Controller();
    private final Projection projection = new Projection();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeoPoint g() {
        return center;
    }

    public Controller h() {
        return controller;
    }

    public List<a_2> i() {
        return overlays;
    }

    public Projection j() {
        return projection;
    }

    /** Turns on the built-in map controls; the stand-in has none. */
    public void l() {
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public final class Controller {
        public int a(int zoomLevel) {
            zoom = zoomLevel;
            return zoomLevel;
        }

        public void b(GeoPoint point) {
            center = point;
        }
    }

    public final class Projection {
        public Point a(GeoPoint point, Point out) {
            out.set(getWidth() / 2 + point.a() - center.a(), getHeight() / 2 - point.b() + center.b());
            return out;
        }

        public GeoPoint a(int x, int y) {
            return new GeoPoint(center.b() - (y - getHeight() / 2), center.a() + x - getWidth() / 2);
        }
    }
}
