package com.evernote.sdk;

import android.accounts.Account;
import android.os.Handler;

/**
 * The people screen's requests to the background worker; each result is posted to the given
 * handler under the kind that PeopleHandler dispatches on (1001, 1003, 1005).
 */
public final class SyncClient {
    private final ContactSyncHandler requests;

    public SyncClient(Handler resultHandler) {
        requests = new ContactSyncHandler(resultHandler);
    }

    /** Loads the recently added people (kind 1003). */
    public final void start() {
        requests.requestSuggestedContacts();
    }

    /** Syncs the local changes (command 1024, no reply: kind 1003 is the recently added people). */
    public final void refresh() {
        requests.requestAccountInfo();
    }

    /** Runs the sync that a Wi-Fi-only setting held back (command 1035, forced, no reply). */
    public final void retry() {
        requests.requestSyncStatus();
    }

    /** Runs the connect exchange; state comes back with the kind 1001 result. */
    public final void connect(String baseUrl, String shareKey, String code, Object state) {
        requests.requestSendEmail(baseUrl, shareKey, code, state);
    }

    /** Writes all people to the phone's address book (the account is the one Preferences keeps). */
    public final void syncAccount(Account account) {
        requests.requestAddressBookSync(-1);
    }

    /** Reloads the owner profile and posts under the given kind. */
    public final void sendRequest(int kind) {
        requests.requestCustomCommand(kind, null);
    }
}
