package com.evernote.hello.ui.widgets.mosaic;

import java.util.List;

/**
 * A row of tiles that are to be displayed.
 */
final class MosaicRow {
    /**
     * Plain holder for one row's tiles and the value used as its height.
     */
    final MosaicAdapter adapter;
    final List tiles;
    final int columns;
    
    public MosaicRow(MosaicAdapter adapter, List tiles, int columns) {
        this.adapter = adapter;
        this.tiles = tiles;
        this.columns = columns;
    }    
}
