/*
 * Runs a chain of asynchronous contacts-provider queries that fill a ContactRecord. The query
 * token says which step a result belongs to, and the record travels through each query as the
 * cookie. A phone lookup (token 5), or an e-mail lookup started by startEmailQuery (token 6),
 * finds the local contact id. The handler then collects the other kind of address (token 8 or 9)
 * and checks for a stored photo (token 7). processResult ends the chain: it either starts a
 * social-profile SearchRequest through a ContactMatchListener or reports the record to the owner's
 * listener.
 */
package com.evernote.hello.contactsearch;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evernote.hello.contact2.ProfilePhoto;
import com.evernote.hello.contact2.SearchRequest;

import java.util.Iterator;
import java.util.List;

/**
 * Queries the contacts provider to fill in a ContactRecord.
 */
final class ContactQueryHandler extends AsyncQueryHandler {
    final ContactSearcher owner;

    public ContactQueryHandler(ContactSearcher owner, ContentResolver cr) {
        super(cr);
        this.owner = owner;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cur) {
        // The finally block closes each cursor once its token is handled; follow-up queries get
        // cursors of their own, so nothing keeps this one.
        try {
            int contactId;
            switch (token) {
                case 5:
                    ContactRecord contact = (ContactRecord)cookie;
                    if (cur != null && cur.moveToFirst()) {
                        // Columns 0 and 1 follow ContactSearcher.PROJECTION, which lists the id
                        // first and the display name second.
                        contactId = cur.getInt(0);
                        contact.setId((long)contactId);
                        if (TextUtils.isEmpty(contact.getDisplayName())) {
                            contact.setDisplayName(cur.getString(1));
                        }

                        // contactId is an int, so it is concatenated without escaping, while the
                        // mimetype literal goes through sqlEscapeString.
                        String selection = "mimetype = " + DatabaseUtils.sqlEscapeString("vnd.android.cursor.item/email_v2")
                                + " AND contact_id=" + contactId;
                        String[] projection = new String[]{"_id", "data1"};
                        startQuery(8, contact, ContactsContract.Data.CONTENT_URI, projection, selection, null, null);
                    }
                    else {
                        // No local contact matched the number, so the first phone number becomes
                        // the display name if none is set, and the record is reported without
                        // further queries.
                        if (TextUtils.isEmpty(contact.getDisplayName())) {
                            contact.setDisplayName(contact.getPhoneNumbers().get(0));
                        }
                        owner.listener.onContactResolved(contact);
                        break;
                    }
                    break;

                case 6:
                    contact = (ContactRecord)cookie;
                    if (cur != null && cur.moveToFirst()) {
                        // E-mail lookups read Data rows, so the contact id comes from the
                        // contact_id column rather than from the row id.
                        contactId = cur.getInt(cur.getColumnIndex("contact_id"));
                        contact.setId((long)contactId);
                        if (TextUtils.isEmpty(contact.getDisplayName())) {
                            contact.setDisplayName(cur.getString(cur.getColumnIndex("display_name")));
                        }

                        String selection = "mimetype = " + DatabaseUtils.sqlEscapeString("vnd.android.cursor.item/phone_v2")
                                + " AND contact_id=" + contactId;
                        String[] projection = new String[]{"_id", "data1"};
                        startQuery(9, contact, ContactsContract.Data.CONTENT_URI, projection, selection, null, null);
                    }
                    else {
                        processResult(contact);
                    }
                    break;

                case 7:
                    contact = (ContactRecord)cookie;
                    if (cur != null && cur.moveToFirst()) {
                        // Any row at the contact's photo URI means a stored photo exists; the
                        // record gets a photo whose URL is that contacts/<id>/photo URI, not the
                        // image bytes.
                        Uri photoUri = ContactsContract.Contacts.CONTENT_URI;
                        Uri contactUri = ContentUris.withAppendedId(photoUri, contact.getId());
                        Uri pictureUri = Uri.withAppendedPath(contactUri, "photo");

                        ProfilePhoto photo = new ProfilePhoto();
                        photo.setUrl(pictureUri.toString());
                        contact.setPhoto(photo);
                    }
                    processResult(contact);
                    break;

                case 8:
                    contact = (ContactRecord)cookie;
                    if (cur != null && cur.moveToFirst()) {
                        do {
                            String email = cur.getString(cur.getColumnIndex("data1"));
                            // The contains check avoids adding an address already on the record,
                            // such as the one the lookup started with.
                            if (!contact.getEmails().contains(email)) {
                                contact.addEmail(email);
                            }
                        }
                        while (cur.moveToNext());
                    }
                    Uri uri = ContactsContract.Contacts.CONTENT_URI;
                    uri = ContentUris.withAppendedId(uri, contact.getId());
                    uri = Uri.withAppendedPath(uri, "photo");
                    // Both address steps (8 and 9) converge on this photo check, which then calls
                    // processResult.
                    startQuery(7, contact, uri, new String[] {"data15"}, null, null, null);
                    break;

                case 9:
                    contact = (ContactRecord)cookie;
                    if (cur != null && cur.moveToFirst()) {
                        do {
                            String phoneNum = cur.getString(cur.getColumnIndex("data1"));
                            if (!contact.getPhoneNumbers().contains(phoneNum)) {
                                contact.addPhoneNumber(phoneNum);
                            }
                        }
                        while (cur.moveToNext());
                    }
                    uri = ContactsContract.Contacts.CONTENT_URI;
                    uri = ContentUris.withAppendedId(uri, contact.getId());
                    uri = Uri.withAppendedPath(uri, "photo");
                    startQuery(7, contact, uri, new String[] {"data15"}, null, null, null);
                    break;

            }
            return;
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    public final void startEmailQuery(ContactRecord contact) {
        Iterator iterator = contact.getEmails().iterator();
        StringBuilder emailBuilder;
        String email;
        for (emailBuilder = new StringBuilder(); iterator.hasNext(); emailBuilder.append(',')) {
            email = (String)iterator.next();
            emailBuilder.append(DatabaseUtils.sqlEscapeString(email));
        }

        if (emailBuilder.length() > 0) {
            emailBuilder.deleteCharAt(emailBuilder.length() - 1);
        }

        String selection = "mimetype = " + DatabaseUtils.sqlEscapeString("vnd.android.cursor.item/email_v2")
                + " AND data1 IN (" + emailBuilder.toString() + ")";
        String[] projection = new String[]{"_id", "contact_id", "display_name"};
        startQuery(6, contact, ContactsContract.Data.CONTENT_URI, projection, selection, null, null);
    }

    public final void processResult(ContactRecord contact) {
        // A social profile search runs only when the record has e-mail addresses and either no
        // photo or a photo with a URL; otherwise the record is reported as it is.
        if ((contact == null || contact.getPhoto() == null || contact.getPhoto().hasUrl()) && !contact.getEmails().isEmpty()) {
            ContactSearcher searcher = owner;
            if (searcher.matcher != null) {
                // Any earlier search still held by the owner is cancelled before it is replaced,
                // so only the latest record's profiles reach a ContactMatchListener.
                searcher.matcher.cancel();
            }

            owner.matcher = new SearchRequest();

            List vcards = contact.getEmails();
            owner.matcher.start((List<String>) vcards);

            // The ContactMatchListener calls owner.listener.onContactResolved itself, so this
            // branch does not report the record.
            owner.matcher.notifyCallback(new ContactMatchListener(this, contact));
        }
        else {
            owner.listener.onContactResolved(contact);
        }
    }
}
