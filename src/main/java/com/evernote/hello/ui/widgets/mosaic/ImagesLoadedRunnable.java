/*
 * Runs on the main thread after an encounter fetch. It stores the fetched pictures on the tile,
 * then builds and starts the crossfade image in the tile's view.
 */
package com.evernote.hello.ui.widgets.mosaic;

import java.util.List;

final class ImagesLoadedRunnable implements Runnable {

    final ImageLoadCallback loader;
    final List images;
    
    ImagesLoadedRunnable(ImageLoadCallback loader, List images) {
        this.loader = loader;
        this.images = images;
    }
    
    @Override
    public final void run() {        
        loader.tile.setPictures(images);
        MosaicLayout.loadTileImage(loader.imageLoader, loader.tile, loader.imageView);        
    }
}
