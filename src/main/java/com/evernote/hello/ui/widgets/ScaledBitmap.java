package com.evernote.hello.ui.widgets;

import android.graphics.Bitmap;

/**
 * The destination size is the bitmap's pixel size multiplied by scale.
 */
final class ScaledBitmap {
    /**
     * the page bitmap
     */
    public Bitmap bitmap;

    /**
     * scale factor applied when drawing the bitmap
     */
    public int scale;
}
