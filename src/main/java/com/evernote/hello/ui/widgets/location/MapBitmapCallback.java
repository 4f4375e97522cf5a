/*
 * Receives the loader's result for the cached map file and posts a SetMapImageRunnable to the
 * widget's handler, which shows the bitmap or, if it is null, starts loadMap.
 */
package com.evernote.hello.ui.widgets.location;

import android.graphics.Bitmap;

import com.evernote.sdk.cache.BitmapCallback;
import com.evernote.sdk.cache.LoadRequest;

final class MapBitmapCallback implements BitmapCallback {

    final LocationInfoWidget widget;

    MapBitmapCallback(LocationInfoWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onBitmapLoaded(LoadRequest request) {
        if(request != null) {
            Bitmap bitmap = request.getBitmap();
            widget.mHandler.post(new SetMapImageRunnable(this, bitmap));
        }
    }
}
