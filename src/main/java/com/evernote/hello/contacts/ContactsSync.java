/*
 * Mirrors app contacts into the Android contacts provider under one named account, for a given app
 * name. insertContact builds a single batch in which each data row (group, name, organization,
 * phones, emails, app link) points back to the raw contact made by the batch's first operation,
 * then saves the photo through ContactPhotoWriter. updateContacts takes existing raw contacts
 * through loadContact, then computeDiff and addMissing, then applyUpdate, so that only fields the
 * contact lacks are added. The app link is a custom-type website row holding a helloapp
 * contact_link URL with the guid, labelled with the app name. deleteLinkReferences removes those
 * rows across the whole provider.
 */
package com.evernote.hello.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ContactsSync {
    private static final String TAG = ContactsSync.class.getSimpleName();

    private final String appName;
    private final String accountName;
    private final Context context;

    /**
     * The context is used for content resolver and account manager calls for the life of this
     * object, so an application context is the intended argument.
     */
    protected ContactsSync(Context applicationContext, String accountName, String appName) {
        this.context = applicationContext;
        this.accountName = accountName;
        this.appName = appName;
    }

    // fill in the data the existing Android raw contacts are missing
    protected final boolean updateContacts(Collection rawContactIds, String guid,
                                      String firstName, String lastName,
                                      List emails, List phones, String contactTitle,
                                      String contactOrg, String avatarUrl) {

        // The result is true when at least one id refers to a raw contact that is not deleted and
        // has some loaded data, whether or not anything was then written. It is false for a null
        // collection.
        boolean ret = false;
        if (rawContactIds == null) {
            return ret;
        }

        for(Iterator iterator = rawContactIds.iterator(); iterator.hasNext();) {

            // Each element must be a Long, or the cast throws ClassCastException and stops the
            // loop.
            final long rawContactId = (Long)iterator.next();

            ContactInfo oldInfo = loadContact(rawContactId);
            // loadContact returns an empty info for a deleted raw contact or one with no matching
            // data rows, and such ids are skipped.
            if (oldInfo.isEmpty()) {
                continue;
            }
            else {
                ret = true;
            }

            final ContactInfo newInfo = computeDiff(oldInfo, firstName, lastName,
                    emails, phones, contactTitle, contactOrg, avatarUrl, guid);

            // applyUpdate runs only when computeDiff found something missing, so an up-to-date
            // contact causes no provider write.
            if (!newInfo.isEmpty()) {
                applyUpdate(rawContactId, newInfo);
            }
        }

        return ret;
    }

    /**
     * Add a new Android contact into the DB.
     */
    protected final long insertContact(String contactGuid,
                                        String firstName, String lastName,
                                        Collection emails,
                                        Collection phoneNumbers,
                                        String title,
                                        String company,
                                        String avatarUrl) {
        long timeStart = SystemClock.uptimeMillis();

        long groupId = getGroupId();

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        // Without a matching account of the type from ContactQuery.accountType, no operations are
        // built, nothing is inserted, and -1 is returned.
        Account account = findAccount(this.accountName);
        if (account != null) {
            // This must remain operation 0. Every later data row uses withValueBackReference(...,
            // 0) to take the new raw contact id from this insert's result.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
            builder.withValue("account_name", account.name);
            builder.withValue("account_type", account.type);
            operationList.add(builder.build());

            // getGroupId returns -1 when the account has no system group with system_id
            // 'Contacts', and then the membership row is left out.
            if (groupId != -1) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(
                        ContactsContract.Data.RAW_CONTACT_ID, 0);
                builder.withValue(
                        ContactsContract.Data.MIMETYPE,
                        GroupMembership.CONTENT_ITEM_TYPE);
                builder.withValue(GroupMembership.GROUP_ROW_ID, groupId);
                operationList.add(builder.build());
            }

            // A name row is added when at least one part is non-empty. A part that is null is
            // omitted, while an empty-string part is still written as given.
            if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
                builder.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                if (firstName != null) {
                    builder.withValue(StructuredName.GIVEN_NAME, firstName);
                }
                if (lastName != null) {
                    builder.withValue(StructuredName.FAMILY_NAME, lastName);
                }
                operationList.add(builder.build());
            }

            if (!TextUtils.isEmpty(title) || (!TextUtils.isEmpty(company))) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(
                        ContactsContract.Data.RAW_CONTACT_ID, 0);
                builder.withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                if (!TextUtils.isEmpty(title)) {
                    builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, title);
                }
                if (!TextUtils.isEmpty(company)) {
                    builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
                }
                operationList.add(builder.build());
            }

            if (phoneNumbers != null) {
                // The for-loop's update clause adds builder.build() after each body pass, so each
                // phone number becomes one home-type Phone row.
                for (Iterator iterator = phoneNumbers.iterator(); iterator.hasNext(); operationList.add(builder.build())) {
                    String phoneNumber = (String) iterator.next();
                    builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    builder.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
                    builder.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    builder.withValue(Phone.NUMBER, phoneNumber);
                    builder.withValue(Phone.TYPE, Phone.TYPE_HOME);
                }
            }
            // addEmails appends to the same list, so its rows also back-reference operation 0.
            addEmails(emails, operationList);

            if (!TextUtils.isEmpty(contactGuid)) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
                builder.withValue(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                // The guid is embedded in a helloapp contact_link URL. loadContact recognises this
                // prefix to tell the app link apart from the contact's other websites.
                builder.withValue(Website.URL, String.format("helloapp:///contact_link?gid=%s", contactGuid));
                builder.withValue(Website.TYPE, Website.TYPE_CUSTOM);
                builder.withValue(Website.LABEL, appName);
                operationList.add(builder.build());
            }
        }

        long addressbookContactId = -1;
        try {
            if (!operationList.isEmpty()) {
                ContentProviderResult[] results = context.getContentResolver()
                        .applyBatch(ContactsContract.AUTHORITY, operationList);
                // results[0] belongs to the RawContacts insert, so the parsed id is the new raw
                // contact's id. It is not the aggregate contact id.
                addressbookContactId = 	ContentUris.parseId(results[0].uri);
            }
            if (addressbookContactId != -1 && !TextUtils.isEmpty(avatarUrl)) {
                // avatarUrl is used as a local file path here, not fetched over the network.
                ContactPhotoWriter.savePhoto(context, addressbookContactId, avatarUrl);
            }
        }
        catch (Exception e) {
            // Any failure is printed and swallowed. If only the photo step fails, the raw contact
            // id assigned above is still returned; if the batch fails, -1 is returned.
            e.printStackTrace();
        }

        return addressbookContactId;
    }

    public static void deleteLinkReferences(String contactGuid, Context context) {
        // This selects custom-type website rows whose URL ends with the app link for this guid,
        // using the leading % of LIKE. It matches across every raw contact and account, not only
        // this class's account.
        String where = String.format("%s=%s AND %s=%d AND %s LIKE %s",
                ContactsContract.CommonDataKinds.Website.MIMETYPE,
                DatabaseUtils.sqlEscapeString(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE),
                ContactsContract.CommonDataKinds.Website.TYPE,
                ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM,
                ContactsContract.CommonDataKinds.Website.URL,
                DatabaseUtils.sqlEscapeString("%" + String.format("helloapp:///contact_link?gid=%s", contactGuid)));
        try {
            // Errors are printed and swallowed, so callers cannot tell whether any rows were
            // deleted.
            context.getContentResolver()
                    .delete(ContactsContract.Data.CONTENT_URI, where, null);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void addEmails(Collection emailAddresses, ArrayList operationList) {
        if (emailAddresses != null) {
            String emailAddress;
            ContentProviderOperation.Builder builder;
            // As in insertContact, the update clause adds one built operation after each body
            // pass, giving one home-type Email row per address.
            for (Iterator iterator = emailAddresses.iterator(); iterator.hasNext(); operationList.add(builder.build())) {
                emailAddress = (String) iterator.next();

                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(Email.RAW_CONTACT_ID, 0);
                builder.withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                // Above level 10 the address is written under Email.ADDRESS, and otherwise under
                // the generic Email.DATA column.
                if (Build.VERSION.SDK_INT > 10)
                    builder.withValue(Email.ADDRESS, emailAddress);
                else
                    builder.withValue(Email.DATA, emailAddress);
                builder.withValue(Email.TYPE, Email.TYPE_HOME);
            }
        }
    }

    private long getGroupId() {
        String groups[] = {Groups._ID};
        // The selection is system_id='Contacts', the account's default system group. The account
        // name and type go in as URI query parameters so only that account's groups are searched.
        String selection = (new StringBuilder()).append("system_id='").append("Contacts").append("'").toString();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Groups.CONTENT_URI
                    .buildUpon()
                    .appendQueryParameter("account_name", this.accountName)
                    .appendQueryParameter("account_type", ContactQuery.accountType())
                    .build(), groups, selection, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching group's _ID is used, and -1 means none was found.
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

    private Account findAccount(String accountName) {
        AccountManager accountManager = AccountManager.get(this.context);
        String accountType = ContactQuery.accountType();
        // An empty account type skips the lookup. A null or unmatched accountName also yields
        // null, because name.equals never matches it.
        if (!TextUtils.isEmpty(accountType)) {
            Account accounts[] = accountManager.getAccountsByType(accountType);
            for (int i = 0; i < accounts.length; i++) {
                if (accounts[i].name.equals(accountName)) {
                    return accounts[i];
                }
            }
        }

        return null;
    }

    private void applyUpdate(long rawContactId, ContactInfo info) {

        long timeStart = SystemClock.uptimeMillis();

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

        // Unlike insertContact, these rows set RAW_CONTACT_ID to the known id directly, since the
        // raw contact already exists.
        if (info.hasName()) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            builder.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            if (!TextUtils.isEmpty(info.firstName)) {
                builder.withValue(StructuredName.GIVEN_NAME, info.firstName);
            }
            if (!TextUtils.isEmpty(info.lastName)) {
                builder.withValue(StructuredName.FAMILY_NAME, info.lastName);
            }
            operationList.add(builder.build());
        }
        if (info.hasTitle() || info.hasOrg()) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            if (!TextUtils.isEmpty(info.contactTitle)) {
                builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, info.contactTitle);
            }
            if (!TextUtils.isEmpty(info.contactOrg)) {
                builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, info.contactOrg);
            }
            operationList.add(builder.build());
        }
        if (info.hasPhones()) {
            for (Iterator iterator = info.phones.iterator(); iterator.hasNext();) {
                String phoneNumber = (String) iterator.next();
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                builder.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                builder.withValue(Phone.NUMBER, phoneNumber);
                builder.withValue(Phone.TYPE, Phone.TYPE_HOME);
                operationList.add(builder.build());
            }
        }

        if (info.hasEmails()) {
            for (Iterator iterator = info.emails.iterator(); iterator.hasNext();) {
                String email = (String) iterator.next();
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                builder.withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                builder.withValue(Email.ADDRESS, email);
                builder.withValue(Email.TYPE, Email.TYPE_HOME);
                operationList.add(builder.build());
            }
        }

        // The delete comes before the insert in the same batch, so it removes the old app-labelled
        // link and not the one added just after it. DATA3 is the Website label column, which
        // matches rows labelled with appName.
        if (info.hasGuid()) {
            // replace the previous link entry labelled with the app name
            builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID+"=? AND "
                    +ContactsContract.Data.MIMETYPE+"=? AND "+ContactsContract.CommonDataKinds.Website.TYPE+"=? AND "+ContactsContract.Data.DATA3+"=?",
                    new String[] { Long.toString(rawContactId), ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, Integer.toString(ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM), appName });
            operationList.add(builder.build());

            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Website.URL, info.guidUrl);
            builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM);
            builder.withValue(ContactsContract.CommonDataKinds.Website.LABEL, appName);
            operationList.add(builder.build());
        }

        try {
            if (!operationList.isEmpty()) {
                // The photo is written only after the batch is applied. An exception in either
                // step is printed and swallowed, so the caller sees no failure.
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
            }
            if (info.hasAvatar()) {
                ContactPhotoWriter.savePhoto(context, rawContactId, info.avatarUrl);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ContactInfo loadContact(long rawContactId) {

        Cursor cursor = null;
        final ContactInfo info = new ContactInfo();

        // a deleted raw contact yields an empty info
        try {
            // The query is limited to this raw contact's URI with deleted=1. Any returned row
            // means the contact is marked deleted, and an empty info is returned.
            cursor = context.getContentResolver().query(
                    ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
                    new String[]{RawContacts._ID}, RawContacts.DELETED + "=?", new String[]{"1"},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                return info;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        cursor = null;
        String mimeType = null;
        String data1 = null;

        try {
            // Email address, phone number, organization company and website URL all live in the
            // shared data1 column, which is selected here as Phone.NUMBER. Given name and website
            // type likewise share data2, so this one projection serves every MIME type read below.
            // The raw contact id is concatenated as a number into the selection.
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            ContactsContract.Data._ID,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                            ContactsContract.CommonDataKinds.Organization.TITLE,
                            ContactsContract.CommonDataKinds.Photo.PHOTO,
                            ContactsContract.Data.MIMETYPE
                    },
                    ContactsContract.Data.RAW_CONTACT_ID + "="
                            + rawContactId + " AND "
                            + ContactsContract.Data.MIMETYPE + " in ("
                            + "'" + Email.CONTENT_ITEM_TYPE + "',"
                            + "'" + Phone.CONTENT_ITEM_TYPE + "',"
                            + "'" + StructuredName.CONTENT_ITEM_TYPE + "',"
                            + "'" + Organization.CONTENT_ITEM_TYPE + "',"
                            + "'" + Photo.CONTENT_ITEM_TYPE + "',"
                            + "'" + Website.CONTENT_ITEM_TYPE + "')",
                    null, null
            );

            if (cursor != null && cursor.moveToFirst()) {
                final int mimeTypeIdx = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
                final int data1Idx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                final int firstNameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                final int lastNameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
                final int titleIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE);
                final int orgIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
                final int pictureIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
                final int urlIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL);
                final int urlTypeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE);

                do {
                    mimeType = cursor.getString(mimeTypeIdx);
                    data1 = cursor.getString(data1Idx);

                    // Emails and phones are checked by exact string before being added, so
                    // repeated rows give one entry each.
                    if (mimeType.equalsIgnoreCase(Email.CONTENT_ITEM_TYPE)) {
                        if (!info.emails.contains(data1)) {
                            info.emails.add(data1);
                        }
                    }
                    else if (mimeType.equalsIgnoreCase(Phone.CONTENT_ITEM_TYPE)) {
                        if (!info.phones.contains(data1)) {
                            info.phones.add(data1);
                        }
                    }
                    else if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                        // When several name or organization rows exist, the last non-null value
                        // read wins.
                        if (!cursor.isNull(firstNameIdx)) {
                            info.firstName = cursor.getString(firstNameIdx);
                        }
                        if (!cursor.isNull(lastNameIdx)) {
                            info.lastName = cursor.getString(lastNameIdx);
                        }
                    }
                    else if (mimeType.equalsIgnoreCase(Organization.CONTENT_ITEM_TYPE)) {
                        if (!cursor.isNull(titleIdx)) {
                            info.contactTitle = cursor.getString(titleIdx);
                        }
                        if (!cursor.isNull(orgIdx)) {
                            info.contactOrg = cursor.getString(orgIdx);
                        }
                    }
                    else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                        if (!cursor.isNull(pictureIdx)) {
                            // Only the presence of photo data is recorded, by setting avatarUrl to
                            // a non-null marker string rather than a path. This makes the contact
                            // count as already having an avatar.
                            info.avatarUrl = "notnull";
                        }
                    }
                    else if (mimeType.equals(Website.CONTENT_ITEM_TYPE)) {
                        if (!cursor.isNull(urlIdx)) {
                            String url = cursor.getString(urlIdx);
                            // A URL with the app link prefix is kept as the guid link, again with
                            // the last one winning. Every other website is kept with its type, and
                            // the type is null when that column is null.
                            if (url
                                    .startsWith("helloapp:///contact_link?gid=")) {
                                info.guidUrl = url;
                            } else {
                                final Integer type;
                                if (!cursor.isNull(urlTypeIdx)) {
                                    type = cursor.getInt(urlTypeIdx);
                                }
                                else {
                                    type = null;
                                }
                                info.contactUrls.add(new Pair<String, Integer>(url, type));
                            }
                        }
                    }
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.i(TAG, info.toString());

        return info;
    }

    private static ContactInfo computeDiff(ContactInfo oldInfo, String newfirstName,
                                           String newLastName, List newEmails, List newPhones,
                                           String newContactTitle, String newContactOrg, String newAvatar, String newGuid) {

        ContactInfo info = new ContactInfo();

        // The new name is taken only when the old contact has none, so an existing name is never
        // overwritten.
        if (!oldInfo.hasName()) {
            info.firstName = newfirstName;
            info.lastName = newLastName;
        }
        addMissing(oldInfo.emails, newEmails, info.emails);
        addMissing(oldInfo.phones, newPhones, info.phones);

        // A new avatar path is copied only when no photo row was found, so an existing photo is
        // never replaced.
        if (!oldInfo.hasAvatar()) {
            info.avatarUrl = newAvatar;
        }

        if (!TextUtils.isEmpty(newGuid)) {
            final String linkUrl = String.format(
                    "helloapp:///contact_link?gid=%s", newGuid);
            // The link is set when the contact has no app link or has one with a different URL.
            // For example, an old link with gid=a and a new guid b gives gid=b, which applyUpdate
            // then swaps in.
            if (!oldInfo.hasGuid()
                    || (oldInfo.hasGuid() && !linkUrl
                    .equals(oldInfo.guidUrl))) {
                info.guidUrl = linkUrl;
            }
        }

        // Title and organization are taken together, and only when the old contact has neither, so
        // a contact with just a company does not get a new title.
        if (!oldInfo.hasTitle() && !oldInfo.hasOrg()) {
            info.contactTitle = newContactTitle;
            info.contactOrg = newContactOrg;
        }

        return info;
    }

    private static void addMissing(List oldList, List newList, List outList) {
        // With no old entries, all new entries are copied as they are, duplicates included.
        // Otherwise each new entry missing from oldList is added, so old [a] and new [a, b] give
        // [b]. A null newList adds nothing.
        if (oldList == null || oldList.isEmpty()) {
            if (newList != null) {
                outList.addAll(newList);
            }
        }
        else if (newList != null){
            for (Iterator i = newList.iterator(); i.hasNext();) {
                Object newElement = i.next();
                if (!oldList.contains(newElement)) {
                    outList.add(newElement);
                }
            }
        }
    }
}
