/*
 * Runs on the main thread when an encounter fetch finds nothing. It clears the tile's pictures and
 * shows the contact placeholder image instead.
 */
package com.evernote.hello.ui.widgets.mosaic;

import com.evernote.hello.R;

import java.util.List;

final class PlaceholderRunnable implements Runnable {

    final ImageLoadCallback loader;
    
    PlaceholderRunnable(ImageLoadCallback loader) {
        this.loader = loader;
    }
    
    @Override
    public final void run() {
        loader.tile.setPictures((List)null);
        loader.imageView.setImageResource(R.drawable.contact_placeholder);
    }
    
}
