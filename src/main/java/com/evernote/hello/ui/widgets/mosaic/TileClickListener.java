package com.evernote.hello.ui.widgets.mosaic;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Receives clicks on tiles that have a click handler. Month, text, empty and button tiles never
 * call it.
 */
public interface TileClickListener {

    /**
     * An interface for listening to tile clicks.
     * 
     * @param itemId the id associated with the clicked item
     * @param layout the layout that contains the tile
     * @param bitmap a bitmap of the clicked item; or null if this is not available
     * @param r the rectangle of the tile within its layout
     * @param type the type of tile that was clicked
     */
    void onClick(long itemId, MosaicLayout layout, Bitmap bitmap, Rect r, int type);
}
