// Plain stand-in for the AutoNavi map library's itemized overlay (com.amap.mapapi.map.a_2): one
// marker drawable over a MapView. a() gives the item, b() the item count, c() re-reads the items,
// a(Drawable, int, int) hit-tests the marker, b(MotionEvent, MapView) takes touches it doesn't use.
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.amap.mapapi.core.OverlayItem;

public abstract class a_2 {
    private final Drawable marker;
    private OverlayItem populated;

    protected a_2(Drawable marker) {
        this.marker = marker;
    }

    protected abstract OverlayItem a();

    public abstract int b();

    protected final void c() {
        populated = b() > 0 ? a() : null;
    }

    /** Draws the overlay; the stand-in map draws nothing. */
    public void a(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Puts the marker's bottom centre on the point. */
    protected static Drawable a(Drawable drawable) {
        drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight(),
                drawable.getIntrinsicWidth() / 2, 0);
        return drawable;
    }

    /** Whether (x, y), relative to the marker's point, falls on the marker. */
    protected boolean a(Drawable drawable, int x, int y) {
        return populated != null && drawable.getBounds().contains(x, y);
    }

    public boolean b(MotionEvent event, MapView mapView) {
        return false;
    }
}
