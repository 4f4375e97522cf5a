/*
 * Entry point for resolving a contact from a phone number or e-mail address. The constructor wires
 * a Handler to ContactSearchCallback and the ContactSyncHandler to that Handler, so remote lookup
 * replies are processed there, while local queries run through ContactQueryHandler. The
 * package-private fields are shared state read by those classes, and results reach the
 * ContactResultListener.
 */
package com.evernote.hello.contactsearch;

import android.content.Context;
import android.os.Handler;
import android.provider.ContactsContract;

import com.evernote.hello.contact2.SearchRequest;
import com.evernote.hello.contact.Contact;
import com.evernote.sdk.ContactSyncHandler;

public class ContactSearcher {
    private static final String TAG = ContactSearcher.class.getSimpleName();
    /**
     * Column order matters: ContactQueryHandler reads the id at index 0 and the display name at
     * index 1.
     */
    static final String[] PROJECTION = new String[] {
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME
    };

    /**
     * Holds the SearchRequest in flight; processResult cancels it before starting another.
     */
    SearchRequest matcher;

    ContactQueryHandler queryHandler;

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * searcher.
     */
    private Handler handler = new Handler(new ContactSearchCallback(this));

    ContactResultListener listener;

    ContactSyncHandler lookupClient;
    private Context context;

    public ContactSearcher(Context context, ContactResultListener listener) {
        this.listener = listener;
        queryHandler = new ContactQueryHandler(this, context.getContentResolver());
        this.context = context;
        lookupClient = new ContactSyncHandler(this.handler);
    }

    public final void startFacebookLookup(String reqEmail) {
        lookupClient.requestFindContacts(reqEmail, reqEmail);
    }

    public final void startPhoneLookup(String reqPhone) {
        lookupClient.requestSearchContacts(reqPhone, reqPhone);
    }

    /**
     * Copies only the names, id, organization and title; the lookup chain adds addresses later.
     */
    static ContactRecord toContactRecord(Contact c) {
        ContactRecord c2 = new ContactRecord();
        c2.setFirstName(c.getGivenName());
        c2.setLastName(c.getFamilyName());
        c2.setDisplayName(c.getDisplayAs());
        c2.setId(c.getContactId());
        c2.setCompanyName(c.getContactOrganization());
        c2.setJobTitle(c.getContactTitle());

        return c2;
    }
}
