/*
 * Clears the cached session of the default stored account, and does nothing when there is no
 * default account or it carries no login info.
 */
package com.evernote.hello.util;

import com.evernote.client.dao.DaoProvider;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.session.LoginInfo;

public final class AccountRefresher {

    public static final void refresh() {
        AccountInfo ai = AccountStore.getInstance().getDefaultAccount();

        if (ai != null) {
            LoginInfo loginInfo = ai.getLoginInfo();
            if (loginInfo != null) {
                DaoProvider.getInstance().clearSession(loginInfo);
            }
        }

    }
}
