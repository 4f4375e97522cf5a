/*
 * Runnable that places a finished map image into a row's location widget.
 */
package com.evernote.hello.ui.adapters;

import android.util.Log;

import com.evernote.hello.ui.widgets.location.MapImageResult;

final class MapImageUpdater implements Runnable {
    final EncounterMapListener holder;
    final MapImageResult locationWidget;

    MapImageUpdater(EncounterMapListener listener, MapImageResult result) {
        this.holder = listener;
        this.locationWidget = result;
    }

    public final void run() {
        // Skips silently when there is no result or the bound position is past the end of the
        // list.
        if(this.locationWidget != null && this.holder.position < this.holder.adapter.items.size()) {
            ListItem item = this.holder.adapter.items.get(this.holder.position);
            // The coordinates are compared exactly with ==. An image is applied only if the row at
            // that position still has the location the image was made for, so a recycled row does
            // not show another note's map.
            if(item != null && item.note.hasLocation() && item.note.getLocation().getLatitude() == this.locationWidget.getLatitude() && item.note.getLocation().getLongitude() == this.locationWidget.getLongitude()) {
                this.holder.holder.locationInfo.setMapImage(this.locationWidget.getBitmap());
            } else {
                Log.e(EncounterAdapter.TAG, "location is not match");
            }
        }

    }
}
