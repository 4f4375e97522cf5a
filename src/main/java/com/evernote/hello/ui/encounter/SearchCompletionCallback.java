/*
 * Receives the outcome of a social-network profile search and hands the results and error
 * unchanged to the search fragment's onSearchResult.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.contact2.ProfilesCallback;

import java.util.Collection;

final class SearchCompletionCallback implements ProfilesCallback {
    final SearchInSocialNetworkFragment fragment;
    final long requestId;
    SearchCompletionCallback(SearchInSocialNetworkFragment f, long r) {
        fragment = f;
        requestId = r;
    }

    @Override
    public final void onResult(Collection results, Exception error) {
        fragment.onSearchResult(results, error);
    }
}
