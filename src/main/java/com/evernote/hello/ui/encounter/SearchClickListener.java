/*
 * Click listener that starts the social network search at once through the fragment's searchNow,
 * with no network check, unlike the editor action listener.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class SearchClickListener implements android.view.View.OnClickListener
{

    SearchClickListener(SearchInSocialNetworkFragment searchinsocialnetworkfragment)
    {
        fragment = searchinsocialnetworkfragment;
    }
    

    @Override
    public final void onClick(View v)
    {
        fragment.searchNow();
    }
    


    final SearchInSocialNetworkFragment fragment;
}
