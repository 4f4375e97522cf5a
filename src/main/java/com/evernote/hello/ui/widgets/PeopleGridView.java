/*
 * Lays out every adapter item as a child in a wrapping grid of square cells, each as wide and tall
 * as the first child's measured height. Items of view type 0 span two cells plus the gap between
 * them. onMeasure derives the column count and an even gap from the width, counts rows for the
 * height and caches the size. onLayout then places the items row by row, wrapping when a cell
 * would pass the measured width. updateViews, setCollapsed and setMaxRow set needsLayout, so the
 * next measure recomputes instead of reusing currentWidth and currentHeight.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public class PeopleGridView extends ViewGroup {

    /**
     * Desired width, the full display width in pixels; onMeasure clamps it to the parent's spec.
     */
    private int itemWidth;
    private BaseAdapter adapter;
    private DataSetObserver adapterObserver;
    private DismissListener onLayoutFinishedListener;
    /**
     * Side of every square cell, taken from the first child, so it also sets the column width.
     */
    private int itemHeight;
    /**
     * currentWidth and currentHeight are reused while the item count is unchanged and needsLayout
     * is false.
     */
    private int currentHeight;
    /**
     * Stays 0 until the first measure with items; getRowCount returns 0 until then.
     */
    private int columnCount;
    private int gapSize;
    private int lastCount;
    private int currentWidth;
    DataSetObserver externalDataSetObserver;
    /**
     * Zero or negative means no row limit.
     */
    private long maxRow = -1;
    private boolean collapsed = false;
    private boolean needsLayout = false;
    AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Once true it stays true; isMultirow caches only a positive answer.
     */
    boolean multirow;

    public PeopleGridView(Context context) {
        super(context);
        init();
    }

    public PeopleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PeopleGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    private void init() {
        calculateItemSize();
    }


    private void calculateItemSize() {
        int totalWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        itemWidth = totalWidth;
    }

    public void setCollapsed(boolean collapsed) {
        if (collapsed != this.collapsed) {
            this.collapsed = collapsed;
            // Only a real change marks the cached size stale; the new state takes effect at the
            // next measure pass.
            needsLayout = true;
        }
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setMaxRow(long maxRow) {
        if (maxRow != this.maxRow) {
            this.maxRow = maxRow;
            needsLayout = true;
        }
    }

    public long getMaxRow() {
        return maxRow;
    }

    public int getGapSize() {
        return gapSize;
    }


    public void setDataSetObserver(DataSetObserver externalDataSetObserver) {
        this.externalDataSetObserver = externalDataSetObserver;
    }


    /**
     * The adapter must be non-null, because it is registered and read right away. The previous
     * adapter is unregistered first so it no longer drives this view.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }
        this.adapter = adapter;
        // A fresh observer for each adapter, since the old one was just unregistered.
        adapterObserver = new PeopleGridObserver(this);

        this.adapter = adapter;
        this.adapter.registerDataSetObserver(adapterObserver);
        updateViews();
        requestLayout();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }


    /**
     * Discards all children and asks the adapter for a new view at every position, with no
     * convertView, so no views are reused.
     */
    final void updateViews() {

        final int itemCount = adapter.getCount();
        removeAllViews();

        for (int x = 0; x < itemCount; x++) {

            View view = adapter.getView(x, null, this);
            addView(view);
            // Each child's click listener carries its adapter position x.
            final PeopleGridItemClickListener listener = new PeopleGridItemClickListener(this, x);
            view.setOnClickListener(listener);
        }
        // Forces the next onMeasure to recompute even if the item count did not change, such as
        // when items are replaced.
        needsLayout = true;
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnLayoutFinishedListener(final DismissListener listener) {
        onLayoutFinishedListener = listener;
    }

    /**
     * Counts cells as measurement does and answers true as soon as the running count exceeds
     * columnCount. Example: with 3 columns, types 0, 1, 1 give counts 2, 3, 4, so the answer is
     * true at the third item. Before the first measure columnCount is 0, so any item makes it true
     * for good.
     */
    public boolean isMultirow() {
        if (multirow) {
            return true;
        } else {
            if (adapter != null) {
                int itemCount = adapter.getCount();
                int itemIndexHorizontal = 0;
                for (int x = 0; x < itemCount; x++) {
                    // view type 0 takes two columns
                    if (adapter.getItemViewType(x) == 0) {
                        itemIndexHorizontal += 2;
                    } else {
                        itemIndexHorizontal++;
                    }
                    if (itemIndexHorizontal > columnCount) {
                        multirow = true;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public int getRowCount() {
        if (adapter != null && columnCount > 0) {
            int itemCount = adapter.getCount();
            int itemIndexHorizontal = 0;
            for (int x = 0; x < itemCount; x++) {
                if (adapter.getItemViewType(x) == 0) {
                    itemIndexHorizontal += 2;
                } else {
                    itemIndexHorizontal++;
                }
            }
            // Rounds the total cell count up to whole rows: 7 cells in 3 columns give 7/3 = 2,
            // plus 1 for the remainder, so 3.
            int rows = itemIndexHorizontal / columnCount + ((itemIndexHorizontal % columnCount != 0) ? 1 : 0);
            return rows;
        } else {
            return 0;
        }
    }

    public void measure() {
        // Bypasses the cached size in onMeasure.
        needsLayout = true;
        // The layout's sizes (match_parent, wrap_content) are no measure specs: the grid is measured
        // at the width it was laid out with, and as tall as its rows need.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (adapter == null) {
            setMeasuredDimension(0, 0);
        } else {

            // An EXACTLY spec yields the parent's width; AT_MOST caps the display width.
            int width = resolveSize(itemWidth, widthMeasureSpec);

            int itemCount = adapter.getCount();

            // Cache hit: same count and nothing marked stale, so the previous size is reused
            // without measuring children.
            if (itemCount == lastCount && !needsLayout) {
                setMeasuredDimension(currentWidth, currentHeight);
            } else {
                lastCount = itemCount;
                int measuredWidth = width;
                int measuredHeight = 0;

                if (itemCount > 0) {

                    // Only the first child's measured height is used afterwards, as the side of
                    // every cell.
                    measureChildren(widthMeasureSpec, heightMeasureSpec);
                    itemHeight = getChildAt(0).getMeasuredHeight();

                    // The first child must measure taller than 0, or this integer division throws.
                    // Example: width 1080 and itemHeight 200 give 5 columns and a gap of (1080 −
                    // 1000) / 4 = 20.
                    columnCount = width / itemHeight; // calculate how many columns in the grid
                    // A single column (or none) has no gap between columns.
                    gapSize = columnCount > 1 ? (int) ((double) (width - columnCount * itemHeight) / (double) (columnCount - 1)) : 0;

                    if (!collapsed) {
                        int rowIndex = 1;
                        // Height starts at one row and adds a row plus a gap at each wrap.
                        // Example: 5 columns, itemHeight 200, gap 20, three type-0 items fill 2,
                        // 4, then 6 > 5 wraps, giving 2·200 + 20 = 420.
                        measuredHeight = itemHeight;

                        int itemIndexHorizontal = 0;

                        for (int x = 0; x < itemCount; x++) {

                            if (adapter.getItemViewType(x) == 0) {
                                itemIndexHorizontal += 2;
                                if (itemIndexHorizontal > columnCount) {
                                    // wrap
                                    measuredHeight += itemHeight;
                                    measuredHeight += gapSize;
                                    rowIndex++;
                                    // A wrapped two-cell item starts the new row already occupying
                                    // 2 cells.
                                    itemIndexHorizontal = 2;
                                }
                            } else {
                                itemIndexHorizontal++;
                                if (itemIndexHorizontal > columnCount) {
                                    // wrap
                                    measuredHeight += itemHeight;
                                    measuredHeight += gapSize;
                                    rowIndex++;
                                    itemIndexHorizontal = 1;
                                }
                            }
                            // With maxRow 2, counting stops as the second row starts, so the
                            // height covers exactly 2 rows.
                            if (maxRow > 0 && rowIndex == maxRow) {
                                break;
                            }

                        }
                    } else {
                        // Collapsed grids are one row tall regardless of item count.
                        measuredHeight = itemHeight;
                    }
                }
                currentWidth = measuredWidth;
                currentHeight = measuredHeight;
                needsLayout = false;
                setMeasuredDimension(measuredWidth, measuredHeight);
                // Fired only when the size is recomputed, not on cached passes.
                if (onLayoutFinishedListener != null) {
                    onLayoutFinishedListener.onDismiss();
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses itemHeight and gapSize from the last onMeasure. Child x is taken to be adapter
        // position x, as updateViews builds them.
        if (adapter != null) {
            int itemCount = adapter.getCount();


            int left = 0;
            int top = 0;
            int right = left + itemHeight;
            int bottom = top + itemHeight;
            int rowIndex = 0;
            for (int x = 0; x < itemCount; x++) {
                View child = getChildAt(x);

                if (adapter.getItemViewType(x) == 0) {
                    // A two-cell item spans both cells and the gap between them, for example 200·2
                    // + 20 = 420 pixels.
                    right = left + itemHeight * 2 + gapSize;
                    bottom = top + itemHeight;
                    if (right > getMeasuredWidth()) {
                        // A collapsed grid stops at the first item that does not fit, so that item
                        // and all later ones are not laid out.
                        if (collapsed) {
                            break;
                        }
                        left = 0;
                        top += itemHeight + gapSize;
                        rowIndex++;
                        right = left + itemHeight * 2 + gapSize;
                        bottom = top + itemHeight;
                    }
                } else {
                    right = left + itemHeight;
                    bottom = top + itemHeight;
                    if (right > getMeasuredWidth()) {
                        if (collapsed) {
                            break;
                        }
                        left = 0;
                        top += itemHeight + gapSize;
                        rowIndex++;
                        right = left + itemHeight;
                        bottom = top + itemHeight;
                    }
                }


                // rowIndex counts from 0 here, so with maxRow 2 only rows 0 and 1 are placed,
                // matching the measured height.
                if (maxRow > 0 && rowIndex == maxRow) {
                    break;
                }
                child.layout(left, top, right, bottom);
                // The next cell starts one gap to the right of this one.
                left = right + gapSize;

            }
        }
    }


}
