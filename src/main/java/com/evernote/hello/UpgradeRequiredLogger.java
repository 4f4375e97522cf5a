/*
 * Prefix handler passed to the NoteSwitchingDao by HelloSyncFactory; each requested prefix is only
 * logged as an error under PeopleApp.logTag with an upgrade-required message.
 */
package com.evernote.hello;

import android.util.Log;

import com.evernote.client.dao.PrefixHandler;

final class UpgradeRequiredLogger implements PrefixHandler {
    final HelloSyncFactory factory;

    UpgradeRequiredLogger(HelloSyncFactory helloSyncFactory) {
        this.factory = helloSyncFactory;
    }

    @Override
    public final void onPrefixRequested(String str) {
        Log.e(PeopleApp.logTag, String.format("Must upgrade MeetingsApp(%s)", new Object[]{str}));
    }
}
