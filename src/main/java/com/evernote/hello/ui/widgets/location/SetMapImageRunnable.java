package com.evernote.hello.ui.widgets.location;

import android.graphics.Bitmap;

final class SetMapImageRunnable implements Runnable {

    final Bitmap bitmap;
    final MapBitmapCallback callback;

    SetMapImageRunnable(MapBitmapCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // A null bitmap means a cache miss. The next download is marked for saving and the street
        // view check starts.
        if(bitmap != null) {
            callback.widget.setMapImage(bitmap);
        } else {
        	// save the thumbnail once the image has been downloaded
            callback.widget.mPendingThumbnailSave = true;
            // load street or map view
            callback.widget.loadMap();
        }
    }
}
