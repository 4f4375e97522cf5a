/*
 * Loads one address-book contact, chosen by contactId, into a CaptureRelatedEncounterFragment in
 * two passes. It first reads the contact's photo blob and decodes it into fragment.picture,
 * posting ShowRelatedPhotoRunnable when a live bitmap exists. It then queries the contact's email,
 * phone, structured-name and organization data rows, rebuilding the fragment's email and phone
 * lists and its name, title and organization values. View updates go to the UI thread:
 * ApplyRelatedContactRunnable when rows were found, ClearRelatedContactRunnable when none were.
 * The fragment fields written here are read by those runnables, so they are all set before the
 * post.
 */
package com.evernote.hello.ui.capture;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evernote.hello.PeopleApp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

class LoadRelatedContactRunnable implements Runnable {

    final CaptureRelatedEncounterFragment fragment;
    final long contactId;

    LoadRelatedContactRunnable(CaptureRelatedEncounterFragment fragment, long contactId) {
        this.fragment = fragment;
        this.contactId = contactId;
    }

    @Override
    public void run() {
        // Load photo
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // The photo URI is the contact's URI (contacts URI plus the id) with the Photo directory
        // segment appended.
        fragment.photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        if (fragment.photoUri != null) {
            Cursor cursor = fragment.activity.getContentResolver().query(
                    fragment.photoUri,
                    new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first row's blob is read; when no row exists or the blob is null,
                    // picture keeps its earlier value, so a picture from a previous load can still
                    // be posted below.
                    if (cursor.moveToFirst()) {
                        byte[] data = cursor.getBlob(0);
                        if (data != null) {
                            InputStream photoDataStream = new ByteArrayInputStream(data);
                            // The previous bitmap is not recycled here, since the view may still
                            // draw it; it is freed once nothing refers to it.
                            fragment.picture = BitmapFactory.decodeStream(photoDataStream);
                            try {
                                photoDataStream.close();
                            } catch (IOException ignore) {
                                // ignore
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // A recycled bitmap can no longer be drawn, so only a live one is posted for display.
        if (fragment.picture != null && !fragment.picture.isRecycled()) {
            fragment.activity.runOnUiThread(new ShowRelatedPhotoRunnable(this));
        }

        Context context = PeopleApp.getAppContext();
        // The contacts provider keeps each kind's values in shared generic data columns, so the
        // few Phone and Organization constants in this projection also cover the email address,
        // given and family names and company name read below. The selection limits rows to this
        // contact and to the four MIME types the loop handles.
        Cursor c = context.getContentResolver()
                .query(
                        ContactsContract.Data.CONTENT_URI,
				        new String[]{
						        ContactsContract.CommonDataKinds.Phone._ID,
						        ContactsContract.CommonDataKinds.Phone.NUMBER,
						        ContactsContract.CommonDataKinds.Organization.TYPE,
						        ContactsContract.CommonDataKinds.Organization.LABEL,
						        ContactsContract.CommonDataKinds.Organization.TITLE,
						        ContactsContract.Data.MIMETYPE
				        },
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId + " AND " +
                                ContactsContract.CommonDataKinds.Phone.MIMETYPE + " in (" +
                                "'" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'," +
                                "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'," +
                                "'" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'," +
                                "'" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "')",
                        null,
                        null);
        try {
            if (c != null && c.moveToFirst()) {
                // Form fields and cached values are cleared only when rows exist; with no rows,
                // these fields are left untouched and only the clear runnable is posted.
                fragment.contactContainer.clearFields();

                fragment.name = null;
                fragment.firstName = null;
                fragment.lastName = null;
                fragment.contactTitle = null;
                fragment.contactOrg = null;

                int columnMimeType = c.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE);

                // Phone.NUMBER names the first generic data column, which holds the address on
                // email rows as well as the number on phone rows.
                int columnValue = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                // Given and family names live in the second and third data columns, projected here
                // as Organization.TYPE and LABEL, so these lookups resolve to those columns.
                int columnFirstName = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                int columnLastName = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);

                // Organization.DATA is the first data column, the same index as columnValue; TITLE
                // is its own projected column.
                int columnOrganizationName = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA);
                int columnOrganizationTitle = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE);

                // Fresh lists on each run keep values from an earlier contact from carrying over.
                fragment.phoneList = new ArrayList<String>();
                fragment.emailList = new ArrayList<String>();

                do {
                    String mimeType = c.getString(columnMimeType);
                    String value = c.getString(columnValue);

                    if (mimeType != null) {
                        // Emails and phones skip values already collected, so a duplicate row adds
                        // nothing; for example, two rows with the same number yield one phone
                        // entry.
                        if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE) &&
                                !fragment.emailList.contains(value)) {
                            fragment.emailList.add(value);
                        } else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE) &&
                                !fragment.phoneList.contains(value)) {
                            fragment.phoneList.add(value);
                        } else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                            // A null column keeps any name from an earlier name row, so the last
                            // non-null given and family names win.
                            if (!c.isNull(columnFirstName)) {
                                fragment.firstName = c.getString(columnFirstName);
                            }
                            if (!c.isNull(columnLastName)) {
                                fragment.lastName = c.getString(columnLastName);
                            }
                        } else if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                            // Each organization row replaces both values, so with several rows
                            // only the last row's title and company remain, even where one of them
                            // is null.
                            fragment.contactTitle = null;
                            fragment.contactOrg = null;
                            if (!c.isNull(columnOrganizationTitle)) {
                                fragment.contactTitle = c.getString(columnOrganizationTitle);
                            }
                            if (!c.isNull(columnOrganizationName)) {
                                fragment.contactOrg = c.getString(columnOrganizationName);
                            }
                        }
                    }
                } while(c.moveToNext());

                // The apply runnable reads the lists and names written above from the fragment.
                fragment.activity.runOnUiThread(new ApplyRelatedContactRunnable(this));
            } else {
                fragment.activity.runOnUiThread(new ClearRelatedContactRunnable(this));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
