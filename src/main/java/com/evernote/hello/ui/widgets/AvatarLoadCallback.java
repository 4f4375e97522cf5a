/*
 * Receives a loaded bitmap for a SlideshowDrawable and stores it in the drawable's current or next
 * slot according to primary. It then schedules a redraw and notifies the optional ReadyListener,
 * while load failures are ignored.
 */
package com.evernote.hello.ui.widgets;

import android.graphics.Bitmap;

import com.evernote.sdk.bitmap.BitmapCallback;

final class AvatarLoadCallback implements BitmapCallback {
    final ReadyListener listener;
    final SlideshowDrawable owner;
    final boolean primary = false;

    AvatarLoadCallback(SlideshowDrawable slideshowDrawable, ReadyListener readyListener) {
        owner = slideshowDrawable;
        listener = readyListener;
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onLoaded(Bitmap bitmap) {
        if (bitmap == null) {
        }
        if (primary) {
            owner.currentBitmap = bitmap;
        } else {
            owner.nextBitmap = bitmap;
        }
        owner.invalidateLater();
        // The listener is optional; a null listener just skips the notification.
        if (listener != null) {
            listener.onReady();
        }
    }
}
