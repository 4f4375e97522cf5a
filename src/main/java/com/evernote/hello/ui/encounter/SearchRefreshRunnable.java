/*
 * Runnable that starts the fragment's search when executed, so the search can be posted or
 * scheduled.
 */
package com.evernote.hello.ui.encounter;

final class SearchRefreshRunnable implements Runnable {
    final SearchInSocialNetworkFragment fragment;
    SearchRefreshRunnable(SearchInSocialNetworkFragment f) {
        fragment = f;
    }

    @Override
    public final void run() {
        fragment.searchNow();
    }
}
