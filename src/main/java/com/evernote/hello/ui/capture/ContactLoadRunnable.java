/*
 * Reads one device contact's email, phone and structured-name rows from the contacts provider and
 * hands them to the capture fragment. run queries the Data table for the contact id, records the
 * photo URI on the fragment, fills the fragment's emailBuffer and phoneBuffer and picks a name,
 * then posts a ContactUiUpdateRunnable to the UI thread. That runnable reads the same fragment
 * buffers to build the fields, so they are state shared between the two.
 */
package com.evernote.hello.ui.capture;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evernote.hello.PeopleApp;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;

/**
 * Fetches the contact data and then updates the UI on the main thread.
 */
final class ContactLoadRunnable implements Runnable {

    final CaptureNewFragment fragment;
    final long contactId;

    ContactLoadRunnable(CaptureNewFragment fragment1, long contactId1) {
        this.fragment = fragment1;
        this.contactId = contactId1;
    }

    /**
     * Loads the contact data from the ID and updates the UI.
     */
    @Override
    public final void run() {
        ContentResolver contentResolver = PeopleApp.getAppContext().getContentResolver();
        // The id is a long, so concatenating it yields only digits; the mimetype filter keeps just
        // the three row kinds the loop handles.
        String selection = "contact_id=" + this.contactId + " AND " + "mimetype" + " in ('"
            + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "','"
            + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "','"
            + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'" + ")";
        // Email address, phone number and display name all live in the data1 column that
        // Phone.NUMBER names, so column 1 serves every row kind.
        String projection[] = new String[]{
                ContactsContract.Data._ID, // 0
                ContactsContract.CommonDataKinds.Phone.NUMBER, // 1
                ContactsContract.CommonDataKinds.Phone.TYPE, // 2
                ContactsContract.CommonDataKinds.Phone.LABEL, // 3
                "mimetype", // 4
        };

        Cursor dataQuery = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection,
            selection, null, null);

        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, this.contactId);
        // The photo URI is assigned before the result is checked, so it is set even for a contact
        // with no data rows.
        this.fragment.pictureUri = Uri.withAppendedPath(contactUri,
            ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        try {
            // With no rows, three blank fields are added (types 0 and 1, then type 2 with the flag
            // true) without clearing existing fields or posting to the UI thread.
            if (dataQuery == null || !dataQuery.moveToFirst()) {
                this.fragment.addContactField(0, null, false);
                this.fragment.addContactField(1, null, false);
                this.fragment.addContactField(2, null, true);
            } else {
                this.fragment.clearContactFields();

                // Storing the columns
                int mimeTypeColumn = dataQuery.getColumnIndex("mimetype");
                int phoneColumn = dataQuery.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                // GIVEN_NAME and FAMILY_NAME are the data2 and data3 column names, shared with
                // Phone.TYPE and Phone.LABEL, so these lookups resolve to projection columns 2 and
                // 3.
                int firstNameColumn = dataQuery.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                int lastNameColumn = dataQuery.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);

                // Buffer the fields in lists.... argh
                this.fragment.emailBuffer = new ArrayList();
                this.fragment.phoneBuffer = new ArrayList();
                String displayName = null;
                boolean hasNext = false;

                do {
                    String mimeType = dataQuery.getString(mimeTypeColumn);
                    String number = dataQuery.getString(phoneColumn);
                    // Email rows go into phoneBuffer and Phone rows into emailBuffer;
                    // ContactUiUpdateRunnable turns phoneBuffer into type 0 fields and emailBuffer
                    // into type 1. The contains checks drop repeats, so two identical addresses
                    // yield one field.
                    if (mimeType != null) {
                        // Put the email in its buffer
                        if (mimeType
                                .equalsIgnoreCase(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                                && !this.fragment.phoneBuffer.contains(number)) {
                          this.fragment.phoneBuffer.add(number);
                        } else if (mimeType
                                .equalsIgnoreCase(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                && !this.fragment.emailBuffer.contains(number)) {
                          this.fragment.emailBuffer.add(number);
                        } else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                                && ((!dataQuery.isNull(firstNameColumn) && !StringUtils
                                        .isBlank(dataQuery.getString(firstNameColumn))) || (!dataQuery
                                .isNull(lastNameColumn) && !StringUtils.isBlank(dataQuery.getString(lastNameColumn))))) {
                          // For a name row, the first data column holds the display name
                          displayName = number;
                        }
                    }

                    hasNext = dataQuery.moveToNext();
                } while (hasNext);

                if (displayName == null) {
                  displayName = "";
                }

                // Everything gets updated on the main thread
                this.fragment.activity.runOnUiThread(new ContactUiUpdateRunnable(this, displayName));
            }
        } finally {
            // The finally block closes the cursor even when a fragment call inside the loop
            // throws.
            if (dataQuery != null) {
              dataQuery.close();
            }
        }
    }

}
