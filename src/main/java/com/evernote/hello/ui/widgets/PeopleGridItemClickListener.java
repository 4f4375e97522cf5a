/*
 * Click listener bound to one grid position; it forwards the click to PeopleGridView's item click
 * listener with a null parent, a null view and id -1.
 */
package com.evernote.hello.ui.widgets;

import android.view.View;

final class PeopleGridItemClickListener implements View.OnClickListener {
    final PeopleGridView gridView;
    final int position;

    PeopleGridItemClickListener(PeopleGridView peopleGridView, int position) {
        gridView = peopleGridView;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Without a listener the click is ignored.
        if (gridView.onItemClickListener != null) {
            gridView.onItemClickListener.onItemClick(null, null, position, -1L);
        }
    }
}
