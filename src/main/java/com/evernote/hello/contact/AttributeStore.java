/*
 * Persists AttachmentItem rows per encounter in the attributes table, using a deleted flag for
 * soft deletion; only deleteForEncounter removes rows outright. saveAttributes is the main write
 * path: it reads current rows with the get helpers, marks every row deleted, then inserts or
 * restores rows by comparing items with AttachmentItem.equals. Reads return null rather than an
 * empty list when no row matches. The per-encounter reads first rewrite type 2 to type 7 when the
 * BootstrapHelper flag is set. Each write opens its own transaction, which nests inside any
 * transaction the caller already holds.
 */
package com.evernote.hello.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.client.dao2.MediaStateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AttributeStore {
    static final String TAG = AttributeStore.class.getSimpleName();
    private final AndroidClientDao dao;

    public AttributeStore(AndroidClientDao dao) {
        this.dao = dao;
    }

    /**
     * Soft-deletes every row of the encounter, whether live or already deleted; saveAttributes
     * relies on this before deciding what to restore.
     */
    private static void markAllDeleted(SQLiteDatabase database, long encounterId) {
        database.beginTransaction();
        try {
            database.execSQL("UPDATE attributes SET deleted=1  WHERE encounter_id=?", new String[]{String.valueOf(encounterId)});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private static void undelete(SQLiteDatabase database, AttachmentItem item, long encounterId) {
        database.beginTransaction();
        try {
            // The match is on normalized value only, not type, so every row of the encounter with
            // that normal_value is restored.
            database.execSQL("UPDATE attributes SET deleted=0  WHERE encounter_id=? AND normal_value=?", new String[]{String.valueOf(encounterId), item.getNormalValue()});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the attributes of the group's encounters from notes created up to the given time,
     * one per normalized value, or null if there are none.
     */
    public static Collection getAttributesForGroup(SQLiteDatabase database, long groupId, long createdBefore) {
        Collection result = null;
        // Rows come in ascending note creation order and are keyed by normal value below, so for a
        // repeated value the row from the latest-created note replaces earlier ones. Type is not
        // part of the key, so the same value stored under two types yields a single item.
        Cursor cursor = database.rawQuery("SELECT attributes.attr_type,attributes.normal_value,attributes.value FROM encounters INNER JOIN notes ON (notes._id=encounters.note_id) INNER JOIN attributes ON (attributes.encounter_id=encounters._id AND attributes.deleted=0 AND normal_value NOT NULL) WHERE encounters.group_id=? AND (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) AND notes.created<=? ORDER BY notes.created ASC", new String[]{String.valueOf(groupId), String.valueOf(createdBefore)});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                HashMap map = new HashMap();
                do {
                    AttachmentItem item = new AttachmentItem();
                    item.setType(cursor.getInt(0));
                    item.setValue(cursor.getString(2));
                    item.setNormalValue(cursor.getString(1));
                    map.put(item.getNormalValue(), item);
                } while (cursor.moveToNext());
                // values() is a view of the map; when the cursor has no rows, result stays null
                // rather than empty.
                result = map.values();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The column addition and the phone recomputation run in one transaction and commit together.
     */
    static void upgradeToVersion30(SQLiteDatabase database) {
        Log.i(TAG, "upgradeToVersion_3_0 :: start");
        database.beginTransaction();
        try {
            // If this statement fails, the exception leaves the transaction unsuccessful, so
            // endTransaction rolls it back and the phone pass never runs.
            database.execSQL("ALTER TABLE attributes ADD deleted INTEGER NOT NULL DEFAULT 0");
            Cursor cursor = null;
            try {
                cursor = database.query("attributes", new String[]{"_id", "value"}, "attr_type=?", new String[]{Integer.toString(1)}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int idColumn = cursor.getColumnIndexOrThrow("_id");
                    int valueColumn = cursor.getColumnIndexOrThrow("value");
                    ContentValues contentValues = new ContentValues();
                    do {
                        // Recomputes normal_value for type 1 rows with the phone rule, so they
                        // match what AttachmentItem derives. The single ContentValues is reused
                        // because it only ever holds this one key.
                        contentValues.put("normal_value", AttachmentItem.normalizePhoneNumber(cursor.getString(valueColumn)));
                        database.update("attributes", contentValues, "_id=?", new String[]{Long.toString(cursor.getLong(idColumn))});
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                // a failed phone normalization does not abort the schema upgrade
                Log.e(TAG, "Update of normalized phones is failed.", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            database.setTransactionSuccessful();
            Log.i(TAG, "upgradeToVersion_3_0 :: finished successfully");
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts the pending items of {@code savedAttributes} (and drops them from it), then marks all
     * stored attributes deleted and restores or inserts the non-pending items of {@code attributes}.
     */
    public final void saveAttributes(SQLiteDatabase database, Collection attributes, Collection savedAttributes, long encounterId) throws EntityFailureException {
        // The outer transaction spans the reads, inserts, marking and restores, so an exception
        // anywhere rolls back the whole save.
        database.beginTransaction();
        try {
            // Includes deleted rows, so a pending item equal to any stored row, live or deleted,
            // is not inserted again.
            List existing = getAllAttributes(database, encounterId);
            // Rows still live before this call; rows deleted earlier stay deleted unless restored
            // through savedAttributes.
            List live = getAttributes(database, encounterId);
            if (savedAttributes != null) {
                Collection pending = new ArrayList();
                Iterator it = savedAttributes.iterator();
                while (it.hasNext()) {
                    AttachmentItem item = (AttachmentItem) it.next();
                    if (item.isPending()) {
                        pending.add(item);
                        // existing is null when the encounter has no rows at all, in which case
                        // every pending item is inserted.
                        if (existing == null || !existing.contains(item)) {
                            item.setEncounterId(encounterId);
                            database.insert("attributes", null, toContentValues(item));
                        }
                    }
                }
                // Mutates the caller's collection: afterwards savedAttributes holds only its
                // non-pending items, which the restore check below consults.
                savedAttributes.removeAll(pending);
            }
            // This also marks the pending rows just inserted above. Every row of the encounter
            // ends up deleted, so the list read next contains all of them.
            markAllDeleted(database, encounterId);
            List deleted = getDeletedAttributes(database, encounterId);
            if (attributes != null) {
                Iterator it2 = attributes.iterator();
                while (it2.hasNext()) {
                    AttachmentItem item = (AttachmentItem) it2.next();
                    if (!item.isPending()) {
                        // An item with no equal stored row is inserted as new. An item matching a
                        // stored row is restored if that row was live before this call or the item
                        // is in savedAttributes; otherwise its rows stay deleted.
                        if (deleted == null || !deleted.contains(item)) {
                            item.setEncounterId(encounterId);
                            database.insert("attributes", null, toContentValues(item));
                        } else if ((live != null && live.contains(item))
                                || (savedAttributes != null && savedAttributes.contains(item))) {
                            // undelete restores every row with this normal value, including rows
                            // of another type.
                            AttributeStore.undelete(database, item, encounterId);
                        }
                    }
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Lists the encounter's soft-deleted rows by ascending _id, or null if there are none.
     */
    private static List getDeletedAttributes(SQLiteDatabase database, long encounterId) {
        List list = null;
        Cursor cursor = null;
        try {
            cursor = database.query("attributes", null, "encounter_id=? AND attributes.deleted<>0", new String[]{Long.toString(encounterId)}, null, null, "_id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList();
                do {
                    list.add(readAttribute(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private List getAllAttributes(SQLiteDatabase database, long encounterId) throws EntityFailureException {
        List list = null;
        // When this flag is set, the read also writes, changing type 2 rows to type 7 before they
        // are read.
        if (BootstrapHelper.isEvernoteChina()) {
            updateAttributeTypes(database, encounterId);
        }
        Cursor cursor = null;
        try {
            cursor = database.query("attributes", null, "encounter_id=?", new String[]{Long.toString(encounterId)}, null, null, "_id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList();
                do {
                    list.add(readAttribute(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Changes attributes of type 2 to type 7 for every encounter of the same note,
     * updating the group links of each encounter that changed.
     */
    private void updateAttributeTypes(SQLiteDatabase database, long encounterId) throws EntityFailureException {
        EncounterDao encounterDao = ((EncounterDatabase) this.dao).getNoteResourceDao();
        // The id from getGroupIdForEncounter is the key passed to queryEncounterListByGroupIds, so
        // every encounter listed for that group is updated.
        long noteId = encounterDao.getAggregator().getGroupIdForEncounter(database, encounterId);
        Collection<Long> encounterIds = encounterDao.getAggregator().queryEncounterListByGroupIds(database, Arrays.asList(new Long[]{Long.valueOf(noteId)}));
        ContentValues contentValues = new ContentValues();
        // A shared ContentValues holding only attr_type=7, reused for each encounter.
        contentValues.put("attr_type", Integer.valueOf(7));
        // When the aggregator lists no encounters, only the given encounter is updated.
        if (encounterIds == null || encounterIds.isEmpty()) {
            if (AttributeStore.changeAttributeType(database, contentValues, encounterId)) {
                // Group links are refreshed only for encounters where at least one row changed
                // type.
                encounterDao.updateGroupLinks(database, encounterId);
            }
            return;
        }
        for (Long id : encounterIds) {
            long otherEncounterId = id.longValue();
            if (AttributeStore.changeAttributeType(database, contentValues, otherEncounterId)) {
                encounterDao.updateGroupLinks(database, otherEncounterId);
            }
        }
    }

    private static boolean changeAttributeType(SQLiteDatabase database, ContentValues contentValues, long encounterId) {
        boolean changed = true;
        database.beginTransaction();
        int updated;
        try {
            updated = database.update("attributes", contentValues, "attr_type=? AND encounter_id=?", new String[]{Integer.toString(2), Long.toString(encounterId)});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // update returns the number of affected rows, so an encounter with no type 2 rows reports
        // no change.
        if (updated <= 0) {
            changed = false;
        }
        return changed;
    }

    public final List getAttributes(long encounterId) throws MediaStateException, EntityFailureException {
        // Uses the writable database because the read may update types first.
        return getAttributes(this.dao.getWritableDb(), encounterId);
    }

    public final List getAttributes(SQLiteDatabase database, long encounterId) throws EntityFailureException {
        List list = null;
        if (BootstrapHelper.isEvernoteChina()) {
            updateAttributeTypes(database, encounterId);
        }
        Cursor cursor = null;
        try {
            // Returns only live rows, in ascending _id order, or null when none match.
            cursor = database.query("attributes", null, "encounter_id=? AND attributes.deleted=0", new String[]{Long.toString(encounterId)}, null, null, "_id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList();
                do {
                    list.add(readAttribute(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the attributes of the group's encounters, one per normalized value,
     * or null if there are none.
     */
    public static Collection getAttributesForGroup(SQLiteDatabase database, long groupId) {
        Collection result = null;
        // Same as the time-bounded variant but without the notes.created limit; ascending creation
        // order means the latest note's row wins for each normal value.
        Cursor cursor = database.rawQuery("SELECT attributes.attr_type,attributes.normal_value,attributes.value FROM encounters INNER JOIN notes ON (notes._id=encounters.note_id) INNER JOIN attributes ON (attributes.encounter_id=encounters._id AND attributes.deleted=0 AND normal_value NOT NULL) WHERE encounters.group_id=? AND (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) ORDER BY notes.created ASC", new String[]{String.valueOf(groupId)});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                HashMap map = new HashMap();
                do {
                    AttachmentItem item = new AttachmentItem();
                    item.setType(cursor.getInt(0));
                    item.setValue(cursor.getString(2));
                    item.setNormalValue(cursor.getString(1));
                    map.put(item.getNormalValue(), item);
                } while (cursor.moveToNext());
                result = map.values();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static AttachmentItem readAttribute(Cursor cursor) {
        // Columns are looked up by name, so the cursor must select every attribute column;
        // getColumnIndexOrThrow fails on any that is missing.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long encounterId = cursor.getLong(cursor.getColumnIndexOrThrow("encounter_id"));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("attr_type"));
        String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
        String normalValue = cursor.getString(cursor.getColumnIndexOrThrow("normal_value"));
        AttachmentItem item = new AttachmentItem();
        item.setId(id);
        item.setEncounterId(encounterId);
        item.setType(type);
        item.setValue(value);
        // A non-null stored value stops getNormalValue from recomputing; a null one makes it
        // derive the form from type and value.
        item.setNormalValue(normalValue);
        return item;
    }

    private static ContentValues toContentValues(AttachmentItem item) {
        ContentValues contentValues = new ContentValues();
        // _id and deleted are left out, so SQLite assigns a new key and the row starts live.
        contentValues.put("encounter_id", Long.valueOf(item.getEncounterId()));
        contentValues.put("attr_type", Integer.valueOf(item.getType()));
        contentValues.put("value", item.getValue());
        // getNormalValue fills in a derived form when none is stored.
        contentValues.put("normal_value", item.getNormalValue());
        return contentValues;
    }

    public static void deleteForEncounter(SQLiteDatabase database, long encounterId) {
        database.beginTransaction();
        try {
            // Removes rows outright, unlike the soft deletion used by saveAttributes.
            database.delete("attributes", "encounter_id=?", new String[]{Long.toString(encounterId)});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
