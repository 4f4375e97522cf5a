/*
 * Receives map image results and errors for one row's location widget and posts each one to the
 * adapter's handler as a runnable, so view changes run on the adapter's thread. It keeps the row
 * holder and position from the bind that created it.
 */
package com.evernote.hello.ui.adapters;

import com.evernote.hello.ui.widgets.location.LocationInfoWidget;
import com.evernote.hello.ui.widgets.location.MapImageListener;
import com.evernote.hello.ui.widgets.location.MapImageResult;

final class EncounterMapListener implements MapImageListener {
    final EncounterAdapter adapter;
    final ItemViews holder;
    final int position;
    
    EncounterMapListener(EncounterAdapter adapter, com.evernote.hello.ui.adapters.ItemViews views,
            int position) {
        this.adapter = adapter;
        holder = views;
        this.position = position;
    }

    @Override
    public final void onMapImageError(LocationInfoWidget widget, int errorCode) {
        
        adapter.handler.post(new LocationErrorRunnable(this, errorCode));
    }

    @Override
    public final void onMapImageChanged(LocationInfoWidget widget, MapImageResult result) {

        adapter.handler.post(new MapImageUpdater(this, result));
    }
}
