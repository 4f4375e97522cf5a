/*
 * Sets a loaded request's bitmap on that request's image view; MosaicAdapter posts it to its
 * handler, so the view is changed on that handler's thread.
 */
package com.evernote.hello.ui.widgets.mosaic;

import com.evernote.sdk.cache.LoadRequest;

final class ImageApplyRunnable implements Runnable {

    final MosaicAdapter adapter;
    final LoadRequest loadedImage;
    
    ImageApplyRunnable(MosaicAdapter adapter, LoadRequest loadedImage) {
        this.adapter = adapter;
        this.loadedImage = loadedImage;
    }
    
    @Override
    public final void run() {
        MosaicAdapter.applyBitmap(loadedImage);
    }    
}
