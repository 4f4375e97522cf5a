/*
 * Runnable posted after an image load that puts the loaded bitmap into the request's ImageView. It
 * does nothing if either the view or the bitmap is null, so an empty result never clears the
 * current image.
 */
package com.evernote.hello.ui.adapters;

import com.evernote.sdk.cache.LoadRequest;

final class ContactImageRunnable implements Runnable {
    final EncounterAdapter owner;
    final LoadRequest imageResult;

    ContactImageRunnable(EncounterAdapter owner, LoadRequest imageResult) {
        this.owner = owner;
        this.imageResult = imageResult;
    }

    public final void run() {
        if(this.imageResult.getImageView() != null && this.imageResult.getBitmap() != null) {
            this.imageResult.getImageView().setImageBitmap(this.imageResult.getBitmap());
        }
    }
}
