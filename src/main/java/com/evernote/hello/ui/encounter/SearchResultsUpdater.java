/*
 * Applies a finished profile search to the search screen, and does nothing once the fragment's
 * state is saved. On error it clears the list and either starts the network connector with the
 * progress bar shown, when the connector is not loaded, or toasts the error message. Without an
 * error it shows the results, or clears the list and toasts no-results when there are none. In
 * every case the search field is re-enabled, the progress bar hidden and the list refreshed.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;
import android.widget.Toast;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;

import java.util.List;

final class SearchResultsUpdater implements Runnable {
    final SearchInSocialNetworkFragment fragment;
    final Exception error;
    final List results;
    SearchResultsUpdater(SearchInSocialNetworkFragment f, Exception e, List i) {
        fragment = f;
        error = e;
        results = i;
    }

    @Override
    public final void run() {
        if (!fragment.isStateSaved()) {
            if (error != null) {
                if (!fragment.network.getConnector().isLoaded()) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                    // 703 is the message code the handler receives once authorization finishes
                    fragment.network.getConnector().postResultTo(fragment, fragment.handler, 703);
                } else {
                    Toast.makeText(PeopleApp.getAppContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
                fragment.resultAdapter.clear();
            } else {
                if (results == null || results.isEmpty()) {
                    fragment.resultAdapter.clear();
                    Toast.makeText(PeopleApp.getAppContext(), R.string.no_results, Toast.LENGTH_SHORT).show();
                } else {
                    fragment.resultAdapter.setItems(results);
                }
            }
            fragment.searchField.setEnabled(true);
            fragment.progressBar.setVisibility(View.GONE);
            fragment.resultAdapter.notifyDataSetChanged();
        }
    }
}
