package com.evernote.hello;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

/**
 * The place pin on the Google map; setLocation moves it to a new point.
 */
final class DraggablePinOverlay extends Overlay {
    final EncounterLocationActivity activity;
    final Drawable drawable;
    OverlayItem item;

    DraggablePinOverlay(EncounterLocationActivity activity, Drawable drawable, OverlayItem item) {
        this.activity = activity;
        this.drawable = drawable;
        this.item = item;
    }

    final void setLocation(GeoPoint point) {
        // Replaces the item rather than moving it, keeping its title.
        item = new OverlayItem(point, item.getTitle(), "");
    }
}
