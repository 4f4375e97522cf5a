/*
 * Keeps contact, call and message rows in a SQLite database opened in onCreate, which every other
 * method uses. Query and insert turn a URI into a table name or a filtered sub-select through
 * table(), while lookups by lookup key or phone number are answered from the contacts table
 * directly. Insert keeps the links the app reads: a new raw contact gets a fresh contacts row, a
 * data row takes its raw contact's contact_id, and a structured-name row rewrites that contact's
 * display_name. Deletes and updates change nothing and report zero rows.
 */
package com.evernote.hello.contact2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.List;

/** The phone's contacts, call log and SMS providers for tests: their tables in a file of the device (they outlast the app's process), with the columns the app reads. */
public class TestContactsProvider extends ContentProvider {
    /**
     * Set once in onCreate; query and insert both assume it is already open.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = getContext().openOrCreateDatabase("phone.db", 0, null);
        // IF NOT EXISTS lets a later onCreate reuse the tables, and their rows, already in the
        // file instead of failing on them.
        db.execSQL("CREATE TABLE IF NOT EXISTS raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, deleted INTEGER DEFAULT 0, account_type TEXT, account_name TEXT, display_name TEXT)");
        // data keeps contact_id beside raw_contact_id so mimetype sub-selects and phone_lookup can
        // reach contacts without joining raw_contacts.
        db.execSQL("CREATE TABLE IF NOT EXISTS data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data8 TEXT, data15 BLOB, display_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS groups (_id INTEGER PRIMARY KEY, system_id TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS inbox (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS sent (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER)");
        return true;
    }

    /**
     * Needs at least one path segment, or get(0) throws. Example: data/emails gives a sub-select
     * of email rows, data/phones (or any other second segment) one of phone rows, contacts/7/photo
     * the photo rows of contact 7, and calls simply the calls table.
     */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("data") && path.size() > 1) {
            return "(SELECT * FROM data WHERE mimetype='" + (path.get(1).equals("emails") ? Email.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE) + "')";
        }
        if (path.get(0).equals("contacts") && path.size() > 2 && path.get(2).equals("photo")) {
            // Long.parseLong makes the id a number before it is pasted into the SQL; a non-number
            // throws NumberFormatException.
            return "(SELECT * FROM data WHERE mimetype='" + Photo.CONTENT_ITEM_TYPE + "' AND contact_id=" + Long.parseLong(path.get(1)) + ")";
        }
        return path.get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Checked before table(): a URI such as contacts/lookup/KEY answers the contacts row whose
        // lookup equals KEY, ignoring the caller's selection and order.
        if (uri.getPathSegments().size() > 2 && uri.getPathSegments().get(1).equals("lookup")) {
            return db.query("contacts", projection, "lookup=?", new String[] {uri.getPathSegments().get(2)}, null, null, null);
        }
        // phone_lookup/NUMBER answers contacts owning a phone data row whose data1 equals NUMBER
        // exactly, with no number normalising.
        if (uri.getPathSegments().get(0).equals("phone_lookup")) {
            return db.query("contacts", projection, "_id IN (SELECT contact_id FROM data WHERE mimetype=? AND data1=?)",
                    new String[] {Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment()}, null, null, null);
        }
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    /** As on the phone, a raw contact without a contact makes one, and its data rows name that contact. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // contact_id is filled in first because the name update below reads it.
        if (table(uri).equals("raw_contacts") && !values.containsKey("contact_id")) {
            // An empty ContentValues needs a null column hack, so display_name is written as NULL;
            // the new row id becomes the raw contact's contact_id.
            values.put("contact_id", db.insert("contacts", "display_name", new ContentValues()));
        } else if (table(uri).equals("data") && !values.containsKey("contact_id")) {
            // longForQuery throws when no raw contact has that id, so a data row must come after
            // its raw contact.
            values.put("contact_id", DatabaseUtils.longForQuery(db, "SELECT contact_id FROM raw_contacts WHERE _id=?",
                    new String[] {values.getAsString("raw_contact_id")}));
        }
        // Example: data2 Ana and data3 Li give Ana Li; with data3 null, TRIM turns "Ana " into
        // Ana; with both null the name is empty.
        if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            db.execSQL("UPDATE contacts SET display_name=TRIM(IFNULL(?, '') || ' ' || IFNULL(?, '')) WHERE _id=?",
                    new Object[] {values.getAsString("data2"), values.getAsString("data3"), values.getAsLong("contact_id")});
        }
        // SQLiteDatabase.insert returns -1 when no row is written, which would give a URI ending
        // in -1.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
