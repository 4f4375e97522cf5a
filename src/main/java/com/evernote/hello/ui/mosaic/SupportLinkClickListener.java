/*
 * Opens the terms page. The default account's support URL, or a fixed fallback address when it is
 * null, goes through AccountUrls.getTosUrl and then to the owner's openWebPage.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.market.AccountUrls;

final class SupportLinkClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    SupportLinkClickListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        String defaultUrl;
        AccountInfo account = AccountStore.getInstance().getDefaultAccount();
        defaultUrl = account.getSupportUrl();
        // The fallback means getTosUrl always receives a non-null base.
        if (defaultUrl == null)
        {
            defaultUrl = "http://www.evernote.com";
        }
        defaultUrl = AccountUrls.getTosUrl(defaultUrl);
        owner.openWebPage(defaultUrl);
    }
}
