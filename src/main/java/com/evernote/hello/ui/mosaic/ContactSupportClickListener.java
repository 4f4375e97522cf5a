/*
 * Builds a support page URL from the default account and opens it through the owner view. Query
 * parameters are appended in this order: application, then the app version if it is known, then
 * the username, and finally a priority flag for premium service levels.
 */
package com.evernote.hello.ui.mosaic;

import android.text.TextUtils;
import android.view.View;

import com.evernote.api.type.ServiceLevel;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.hello.PeopleActivity;

final class ContactSupportClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    ContactSupportClickListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        String webPrefix;
        AccountInfo account = AccountStore.getInstance().getDefaultAccount();
        webPrefix = account.getWebPrefixUrl();
        // Falls back to a fixed support address when the account has no web prefix.
        if (webPrefix == null)
        {
            webPrefix = "http://www.evernote.com/about/contact/support/";
        }

        webPrefix += "?application=EvernoteHello";
        String version = ProfileScreenView.getAppVersion(owner.activity, PeopleActivity.class);
        if (!TextUtils.isEmpty(version))
        {
            // Example: a found version gives
            // "...?application=EvernoteHello&application_version=<version>", and an empty version
            // adds nothing here.
            webPrefix += "&application_version=" + version;
        }
        webPrefix += "&requestor_username=" + account.getLoginInfo().getUsername();
        ServiceLevel serviceLevel = ServiceLevel.fromValue(account.getUserPrivilegeLevel());
        if (ProfileScreenView.isPremiumService(serviceLevel))
        {
            // Premium is decided by isPremiumService from the account's privilege level.
            webPrefix += "&priority=1";
        }

        owner.openWebPage(webPrefix);
    }
}
