/*
 * Records the tapped notebook as the current pick and marks it selected in the adapter. Reporting
 * the pick waits for the Done button.
 */
package com.evernote.hello.ui.profile;

import android.view.View;
import android.widget.AdapterView;

final class NotebookItemClickListener implements AdapterView.OnItemClickListener {
    final NotebookLoadCallback loadCallback;

    NotebookItemClickListener(NotebookLoadCallback notebookLoadCallback) {
        loadCallback = notebookLoadCallback;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        loadCallback.fragment.currentNotebookGuid = loadCallback.fragment.adapter.getNotebook(position).getGuid();
        loadCallback.fragment.currentNotebookName = loadCallback.fragment.adapter.getNotebook(position).getName();
        loadCallback.fragment.adapter.selectNotebook(position);
        // Redraws the rows after the selection changes.
        loadCallback.fragment.adapter.notifyDataSetChanged();
    }
}
