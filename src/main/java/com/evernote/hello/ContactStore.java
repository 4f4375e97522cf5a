package com.evernote.hello;

import android.app.Activity;
import android.content.Intent;

import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.Preferences;

/**
 * The people kept in the phone's contacts: while the owner has chosen to save people to an account
 * there, each refresh writes them to that account again.
 */
public final class ContactStore {

    /** Activity results for request 100; an accepted one refreshes the phone's contacts. */
    public final ResultHandler activityResultHandler = new ResultHandler();

    public final void refresh() {
        if (Preferences.isSaveToContacts() && Preferences.getAccount() != null) {
            new ContactSyncHandler(null).requestAddressBookSync(-1);
        }
    }

    public final class ResultHandler {
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                refresh();
            }
        }
    }
}
