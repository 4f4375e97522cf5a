/*
 * Takes the result of an encounter fetch for one image tile and hands it to the main thread. Found
 * pictures go to ImagesLoadedRunnable, which stores them and starts the tile's image. An empty
 * result goes to PlaceholderRunnable. Both are posted through a main-looper Handler, so the view
 * changes on the UI thread whichever thread calls back.
 */
package com.evernote.hello.ui.widgets.mosaic;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.encounter.EncounterListener;
import com.evernote.sdk.ui.helper.NoteSearchResult;

import java.util.List;

final class ImageLoadCallback implements EncounterListener {

    final MosaicLayout layout;
    final NoteSearchResult tile;
    final ImageView imageView;
    final ImageLoader imageLoader;
    
    ImageLoadCallback(MosaicLayout layout, NoteSearchResult tile, ImageView imageView, ImageLoader imageLoader) {
        this.layout = layout;
        this.tile = tile;
        this.imageView = imageView;
        this.imageLoader = imageLoader;
    }
    
    @Override
    public final void onLoaded(List pins) {
        new Handler(Looper.getMainLooper()).post(new ImagesLoadedRunnable(this, pins));
    }
    
    @Override
    public final void onEmpty() {
        new Handler(Looper.getMainLooper()).post(new PlaceholderRunnable(this));
    }
}
