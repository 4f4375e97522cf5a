/*
 * Hides the search keyboard whenever the results list changes scroll state, whether a scroll
 * starts or stops; onScroll does nothing.
 */
package com.evernote.hello.ui.encounter;

import android.widget.AbsListView;

import com.evernote.sdk.util.AppUtils;

final class SearchScrollListener
    implements android.widget.AbsListView.OnScrollListener
{

    SearchScrollListener(SearchInSocialNetworkFragment searchinsocialnetworkfragment)
    {
        fragment = searchinsocialnetworkfragment;
    }
    


    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }
    

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // The fragment's activity and search field are read on each call, so both must be set
        // before the list is scrolled.
        AppUtils.hideKeyboard(fragment.activity, fragment.searchField);
    }
    


    final SearchInSocialNetworkFragment fragment;
}
