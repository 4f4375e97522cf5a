/*
 * Click handler that reads the attributions link from the app's string resources and hands it to
 * the owner view's openWebPage.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.hello.R;

final class AttributionsClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    AttributionsClickListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        String url = owner.activity.getString(R.string.attributions_link);
        owner.openWebPage(url);
    }
}
