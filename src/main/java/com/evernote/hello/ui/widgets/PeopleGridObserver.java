/*
 * Adapter observer for PeopleGridView. A data change rebuilds the views, requests layout, resets
 * multirow and then forwards the change to the optional external observer. Invalidation only
 * schedules a redraw.
 */
package com.evernote.hello.ui.widgets;

import android.database.DataSetObserver;

final class PeopleGridObserver extends DataSetObserver {
    final PeopleGridView gridView;

    PeopleGridObserver(PeopleGridView peopleGridView) {
        gridView = peopleGridView;
    }

    @Override
    public final void onChanged() {
        gridView.updateViews();
        gridView.requestLayout();
        gridView.multirow = false;
        if (gridView.externalDataSetObserver != null) {
            gridView.externalDataSetObserver.onChanged();
        }
    }

    @Override
    public final void onInvalidated() {
        gridView.postInvalidate();
    }
}
