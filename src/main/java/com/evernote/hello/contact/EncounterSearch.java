/*
 * Runs substring searches over encounters by name, place or event. Each search joins to notes and
 * excludes owner encounters and notes that are deleted or have status 1, 2 or 3. query executes a
 * statement, and readRecord turns each row into a ContactRecord from whichever columns that
 * statement selected, so one reader serves all three searches. A search with no hits returns null,
 * not an empty list.
 */
package com.evernote.hello.contact;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.MediaStateException;

import java.util.ArrayList;
import java.util.List;

public final class EncounterSearch {
    private final AndroidClientDao dao;

    public EncounterSearch(AndroidClientDao dao) {
        this.dao = dao;
    }

    /**
     * Sets only fields the cursor carries with non-empty text. Each search selects different
     * columns, so the other fields keep ContactRecord's defaults. The record's field names are
     * those the search screen reads: e.g. the display name goes to phoneticFirstName, the place
     * to department and the lower-case place to email.
     */
    private static ContactRecord readRecord(Cursor cursor) {
        ContactRecord contactRecord = new ContactRecord();
        contactRecord.setRowId(EncounterSearch.getLong(cursor, "_id"));
        String value = EncounterSearch.getString(cursor, "address");
        if (value != null) {
            contactRecord.setGuid(value);
        }
        value = EncounterSearch.getString(cursor, "lower_address");
        if (value != null) {
            contactRecord.setTitle(value);
        }
        value = EncounterSearch.getString(cursor, "normal_value");
        if (value != null) {
            contactRecord.setFirstName(value);
        }
        value = EncounterSearch.getString(cursor, "value");
        if (value != null) {
            contactRecord.setLastName(value);
        }
        // The place and event searches select no created column, so their records keep whatever
        // updated time ContactRecord starts with.
        long created = EncounterSearch.getLong(cursor, "created");
        if (created != -1) {
            contactRecord.setUpdatedTime(created);
        }
        value = EncounterSearch.getString(cursor, "display_as");
        if (value != null) {
            contactRecord.setPhoneticFirstName(value);
        }
        value = EncounterSearch.getString(cursor, "lower_display_as");
        if (value != null) {
            contactRecord.setPhoneticLastName(value);
        }
        value = EncounterSearch.getString(cursor, "phonetic_given_name");
        if (value != null) {
            contactRecord.setCompany(value);
        }
        value = EncounterSearch.getString(cursor, "phonetic_family_name");
        if (value != null) {
            contactRecord.setJobTitle(value);
        }
        value = EncounterSearch.getString(cursor, "place");
        if (value != null) {
            contactRecord.setDepartment(value);
        }
        value = EncounterSearch.getString(cursor, "lower_place");
        if (value != null) {
            contactRecord.setEmail(value);
        }
        value = EncounterSearch.getString(cursor, "title");
        if (value != null) {
            contactRecord.setWebsite(value);
        }
        value = EncounterSearch.getString(cursor, "lower_title");
        if (value != null) {
            contactRecord.setNotes(value);
        }
        return contactRecord;
    }

    private static long getLong(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        // A missing or null column reads as -1, which readRecord treats as absent for created; _id
        // is set even when it is -1.
        return (columnIndex < 0 || cursor.isNull(columnIndex)) ? -1 : cursor.getLong(columnIndex);
    }

    /** Returns the column's text, or null if the column is missing, null or empty. */
    private static String getString(Cursor cursor, String column) {
        String result = null;
        // getColumnIndex returns -1 for a column the query did not select, which is how the
        // differences between searches are absorbed.
        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex >= 0 && !cursor.isNull(columnIndex)) {
            String value = cursor.getString(columnIndex);
            if (!TextUtils.isEmpty(value)) {
                result = value;
            }
        }
        return result;
    }

    /**
     * Cursor rows map one to one onto records, in result order.
     */
    private List query(String sql, String[] args) throws MediaStateException {
        List list = null;
        SQLiteDatabase writableDb = this.dao.getWritableDb();
        Cursor cursor = null;
        try {
            cursor = writableDb.rawQuery(sql, args);
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList();
                do {
                    list.add(EncounterSearch.readRecord(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public final List searchByName(String text) throws MediaStateException {
        // The text is not escaped, so % or _ typed by the user act as LIKE wildcards; SQLite LIKE
        // ignores ASCII case by default.
        String pattern = "%" + text + "%";
        // The LEFT JOIN yields one row per attribute, and DISTINCT covers the attribute columns,
        // so an encounter with two attributes comes back as two records. Because deleted=0 sits
        // only inside the last OR branch, an encounter matched by name also returns rows for its
        // deleted attributes. Encounters without attributes still match by name, with null value
        // fields.
        return query("SELECT DISTINCT encounters._id, encounters.display_as, encounters.lower_display_as, encounters.phonetic_given_name, encounters.phonetic_family_name, notes.created, attributes.value, attributes.normal_value FROM encounters INNER JOIN notes ON notes._id=encounters.note_id LEFT JOIN attributes ON encounters._id = attributes.encounter_id WHERE (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) AND (lower_display_as LIKE ? OR phonetic_given_name LIKE ? OR phonetic_family_name LIKE ? OR (attributes.deleted=0 AND attributes.normal_value LIKE ?)) ORDER BY created DESC", new String[]{pattern, pattern, pattern, pattern});
    }

    public final List searchByPlace(String text) throws MediaStateException {
        String pattern = "%" + text + "%";
        // Matches on the stored lower-case place and address columns, and results are ordered by
        // place.
        return query("SELECT DISTINCT encounters._id, encounters.display_as, encounters.lower_place, encounters.lower_address, encounters.address, encounters.place FROM encounters INNER JOIN notes ON notes._id=encounters.note_id WHERE (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) AND (lower_place LIKE ? OR lower_address LIKE ?) ORDER BY place", new String[]{pattern, pattern});
    }

    public final List searchByEvent(String text) throws MediaStateException {
        // Only encounters with is_from_event above 0 qualify, and they are matched on lower_title.
        return query("SELECT DISTINCT encounters._id, encounters.display_as, encounters.lower_title, notes.title FROM encounters INNER JOIN notes ON notes._id=encounters.note_id WHERE (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) AND is_from_event>0 AND lower_title LIKE ? ORDER BY title", new String[]{"%" + text + "%"});
    }
}
