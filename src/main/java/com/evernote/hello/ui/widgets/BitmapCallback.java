package com.evernote.hello.ui.widgets;

import android.graphics.Bitmap;

/**
 * Receives a loaded Bitmap; there is no separate failure callback.
 */
public interface BitmapCallback {

    /**
     * handle the fetched Bitmap
     * 
     * @param bitmap
     *            the Bitmap
     */

    void onBitmapReady(final Bitmap bitmap);
}
