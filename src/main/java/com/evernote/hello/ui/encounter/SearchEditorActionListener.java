/*
 * On any editor action from the search field, hides the keyboard, then either searches or, when
 * the network is unavailable, shows a network-unreachable toast.
 */
package com.evernote.hello.ui.encounter;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.sdk.util.AppUtils;

final class SearchEditorActionListener implements android.widget.TextView.OnEditorActionListener
{

    SearchEditorActionListener(SearchInSocialNetworkFragment searchinsocialnetworkfragment)
    {
        fragment = searchinsocialnetworkfragment;
    }
    

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        AppUtils.hideKeyboard(fragment.activity, fragment.searchField);
        // The application context serves both the network check and the toast, so neither depends
        // on the fragment's activity.
        Context context = PeopleApp.getAppContext();
        if (com.evernote.sdk.ui.helper.AppUtils.isNetworkUnavailable(context))
          Toast.makeText(context, R.string.network_is_unreachable, 1).show();
        else
          fragment.searchNow();
        // Returns true for every action id, so each editor action is consumed, not only search.
        return true;
    }
    


    final SearchInSocialNetworkFragment fragment;
}
