/*
 * Turns a click on a mosaic tile into a TileClickListener call that carries the item id, the row
 * layout, the tile's bounds within that layout and the tile type. For an ImageView holding a
 * CrossfadeDrawable, a copy of its bitmap is passed; in every other case the bitmap is null.
 */
package com.evernote.hello.ui.widgets.mosaic;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.evernote.hello.ui.widgets.CrossfadeDrawable;
import com.evernote.sdk.ui.helper.NoteSearchResult;

final class TileClickHandler implements View.OnClickListener {
    
    final MosaicLayout layout;
    final TileClickListener listener;
    final long itemId;
    final NoteSearchResult tile;
    
    TileClickHandler(MosaicLayout layout, TileClickListener listener, long itemId, NoteSearchResult tile) {
        this.layout = layout;
        this.listener = listener;
        this.itemId = itemId;
        this.tile = tile;
    }
    
    @Override
    public final void onClick(View v) {
        Bitmap bitmap;

        final Rect r = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        if (null != listener) {
            if (v instanceof ImageView) {
                try {
                    ImageView iv = (ImageView)v;
                    // A drawable of another class throws ClassCastException here and falls through
                    // to the call with a null bitmap; a null drawable casts without error and also
                    // gives a null bitmap.
                    CrossfadeDrawable drawable = (CrossfadeDrawable)iv.getDrawable();
                    bitmap = (null != drawable ? drawable.copyBitmap() : null);
                    listener.onClick(itemId, layout, bitmap, r, tile.getType());
                    return;
                } catch (ClassCastException e) {
                    // fall through
                }
            }
            listener.onClick(itemId, layout, null, r, tile.getType());
        }
    }
    
}
