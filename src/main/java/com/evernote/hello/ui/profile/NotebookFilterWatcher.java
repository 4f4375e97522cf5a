/*
 * Filters the notebook list while the user types in the notebook field, reaching the adapter
 * through the load callback's fragment.
 */
package com.evernote.hello.ui.profile;

import android.text.Editable;
import android.text.TextWatcher;

final class NotebookFilterWatcher implements TextWatcher {
    final NotebookLoadCallback loadCallback;

    NotebookFilterWatcher(NotebookLoadCallback notebookLoadCallback) {
        loadCallback = notebookLoadCallback;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is stored on the adapter first, and then the adapter's filter runs on the same
        // characters. The two empty methods above leave every other edit event unhandled.
        loadCallback.fragment.adapter.setFilterText(s.toString());
        loadCallback.fragment.adapter.getFilter().filter(s);
    }
}
