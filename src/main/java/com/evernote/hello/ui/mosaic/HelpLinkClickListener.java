/*
 * Opens the privacy page: the default account's support URL is passed through
 * AccountUrls.getPrivacyUrl, and the result goes to the owner's openWebPage.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.market.AccountUrls;

final class HelpLinkClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    HelpLinkClickListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        String privacyUrl = null;
        AccountInfo account = AccountStore.getInstance().getDefaultAccount();
        // Unlike the terms link, no fallback is applied when the support URL is null, so
        // getPrivacyUrl receives the value as it is.
        privacyUrl = account.getSupportUrl();
        privacyUrl = AccountUrls.getPrivacyUrl(privacyUrl);
        owner.openWebPage(privacyUrl);
    }
}
