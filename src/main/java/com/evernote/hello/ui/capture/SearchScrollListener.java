/*
 * Scroll listener that hides the soft keyboard from the search field whenever the result list's
 * scroll state changes; per-frame onScroll calls are ignored.
 */
package com.evernote.hello.ui.capture;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

final class SearchScrollListener implements AbsListView.OnScrollListener {
    
    final SearchFragment fragment;
    
    SearchScrollListener(SearchFragment fragment) {
        
        this.fragment = fragment;
    }
    
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        
        // This runs on every state change, including the return to idle, so the keyboard is also
        // hidden when scrolling stops.
        InputMethodManager imm = (InputMethodManager)this.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.fragment.searchField.getWindowToken(), 0);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // no-op
    }
}
