/*
 * Opens a tapped search result in its social network. It hides the keyboard, looks up the profile
 * at the tapped position and, when a network is chosen and the device is online, asks that
 * network's action section for an intent for the contact and starts it.
 */
package com.evernote.hello.ui.encounter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.sdk.util.AppUtils;

final class SearchResultClickListener implements AdapterView.OnItemClickListener {
    final SearchInSocialNetworkFragment fragment;
    SearchResultClickListener(SearchInSocialNetworkFragment f) {
        fragment = f;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtils.hideKeyboard(fragment.activity, fragment.searchField);
        SocialContact contact = fragment.resultAdapter.getProfile(position);
        Context context = PeopleApp.getAppContext();
        // With no network, no contact or no connection, the tap only hides the keyboard.
        if (fragment.network != null && contact != null && com.evernote.sdk.ui.helper.AppUtils.checkNetworkAvailable(context)) {
            Intent browserIntent = fragment.network.getActionSection()
                    .createIntent(context, contact);
            if (browserIntent != null) {
                // A failure to start the intent, such as no activity able to handle it, is logged
                // with the contact's email and the intent instead of crashing.
                try {
                    fragment.startActivity(browserIntent);
                } catch (Exception ex) {
                    Log.e(SearchInSocialNetworkFragment.TAG, "Can not open social network profile for viewing"
                            + "; profile url: " + (contact != null
                            ? contact.getEmail() : " NULL") + "; browserIntent: "
                            + browserIntent, ex);
                }
            }
        }
    }
}
