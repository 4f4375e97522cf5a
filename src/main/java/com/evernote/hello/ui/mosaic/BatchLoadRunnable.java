package com.evernote.hello.ui.mosaic;

import com.evernote.sdk.executor.GridLayouter;
import com.evernote.sdk.executor.GridListener;

import java.util.List;

/**
 * Lays the timeline's tiles out in rows on a worker thread; each row goes to the listener as it is
 * ready.
 */
final class BatchLoadRunnable implements Runnable
{
    final int cellSize;
    final int bannerCount;
    final GridListener listener;
    final List tiles;

    BatchLoadRunnable(int cellSize, int bannerCount, GridListener listener, List tiles)
    {
        this.cellSize = cellSize;
        this.bannerCount = bannerCount;
        this.listener = listener;
        this.tiles = tiles;
    }

    @Override
    public final void run()
    {
        new GridLayouter(cellSize, MosaicPresenter.GRID_COLUMNS, bannerCount, listener).layout(tiles);
    }
}
