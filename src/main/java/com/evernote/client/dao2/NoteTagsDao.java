package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A Dao for Linking Notes to Tags.
 *
 * This is a "mapping" class to both MAP the relationship between
 * a Note and a Tag
 */
public final class NoteTagsDao {

    protected static final String[] TAG_ID_COLUMNS = new String[] {
        "tag_id"
    };

    protected static final String[] NOTE_ID_COLUMNS = new String[] {
        "note_id"
    };

    protected volatile boolean invalidated = false;
    protected AndroidClientDao daoFactory;

    public NoteTagsDao(AndroidClientDao daoFactory) {
        this.daoFactory = daoFactory;
    }

    /**
     * Returns the distinct values of columns[0] for rows whose selection matches id. The set is
     * empty when nothing matches or no cursor comes back.
     */
    private Set queryIds(SQLiteDatabase db, String[] columns, String selection, long id) {
        Set ids = new HashSet();
        Cursor cursor = query(db, "notes_tags", columns, selection, new String[] { Long.toString(id) });
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(columns[0]);
                    do {
                        ids.add(cursor.getLong(columnIndex));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ids;
    }


    /**
     * @param id the internal ID of a Note
     *
     * @return all of the internal tag IDs related (mapped) to this Note.
     */
    public final Set getTagIds(long id) throws MediaStateException {
        // Reads through getWritableDb, which may throw MediaStateException.
        return queryIds(daoFactory.getWritableDb(), TAG_ID_COLUMNS, "note_id=?", id);
    }


    public final Set getTagIds(SQLiteDatabase db, long id) {
        return queryIds(db, TAG_ID_COLUMNS, "note_id=?", id);
    }

    /**
     * Returns the guids of the note's tags through a join, in no defined order. A linked tag with
     * a NULL guid throws IllegalStateException unless ignoreMissing is set, in which case it is
     * left out; mappings to tag ids missing from tags yield no row.
     */
    public static List getTagGuids(SQLiteDatabase db, long id, boolean ignoreMissing) {
        List res = new ArrayList();
        String query = "SELECT tags.guid FROM tags, notes_tags " +
                "WHERE notes_tags.note_id=? AND notes_tags.tag_id=tags._id";
        Cursor c = db.rawQuery(query, new String[] { Long.toString(id) });
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        if (c.isNull(0)) {
                            String msg = "Missing Tag GUID for note " + id;
                            if (!ignoreMissing) {
                                throw new IllegalStateException(msg);
                            }
                        } else {
                            res.add(c.getString(0));
                        }
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }
        return res;
    }

    /**
     * @param tagId the internal ID of a Tag
     *
     * @return all of the internal note IDs related (mapped) to this Tag.
     */
    public final Set getNoteIds(long tagId) throws MediaStateException {
        return queryIds(daoFactory.getWritableDb(), NOTE_ID_COLUMNS, "tag_id=?", tagId);
    }

    /**
     * Will pre-create any tags that don't exists, recording them as forward references.
     *
     * @param db transaction to use
     * @param guids the tagGuid to use for the lookup
     * @return all the local Ids of tags that match the guid
     */
    public final Set getOrCreateTagIds(SQLiteDatabase db, Iterator guids) throws MediaStateException, SQLException {
        // A guid with no local tag (lookup below 0) becomes a forward reference, so every guid
        // yields an id. Each element must be a String, and equal ids appear once in the set.
        TagDao tagDao = daoFactory.getTagDao();
        if (tagDao == null) {
            throw new IllegalStateException("No Tag DAO for operation");
        }

        Set ids = new HashSet();
        while (guids.hasNext()) {
            String guid = (String) guids.next();

            // look up guid. If found, add entry for it. If not, add forward reference
            long id = tagDao.lookupIdByGuid(db, guid);
            long localId;
            if (id < 0) {
                localId = tagDao.createForwardReference(guid);
            } else {
                localId = id;
            }
            ids.add(localId);
        }
        return ids;
    }

    /**
     * @param id the internal ID of a Note
     *
     * @param tagIds the Note is replaced, i.e., deleted and the given tagIds
     * are inserted
     */
    public final void replaceTags(SQLiteDatabase db, long id, Iterator tagIds) {
        TagDao tagDao = daoFactory.getTagDao();
        if (tagDao == null) {
            throw new IllegalStateException("No Tag DAO for operation");
        }

        // Delete and inserts share one transaction, so if an insert throws the delete is rolled
        // back and the old mappings stay. When nested in a caller's transaction, a failure here
        // also makes the outer one roll back.
        db.beginTransaction();
        try {
            db.delete("notes_tags",
                "note_id=?",
                new String[] { Long.toString(id) });
            if (tagIds != null) {
                // One ContentValues is reused: note_id is set once and tag_id is overwritten per
                // row. Elements must be Long. A null iterator leaves the note with no tags, and
                // duplicate ids give duplicate rows since notes_tags has no unique constraint.
                ContentValues vals = new ContentValues();
                vals.put("note_id", id);
                while (tagIds.hasNext()) {
                    vals.put("tag_id", (Long) tagIds.next());
                    db.insertOrThrow("notes_tags", null, vals);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * @param id the internal ID of a Tag
     *
     * removes any note mapping to the given id, inside its own (possibly nested) transaction.
     */
    public final void removeTag(SQLiteDatabase db, long id) {
        // The note DAO is required even though only mapping rows are deleted; without it nothing
        // is removed.
        NoteDao noteDao = daoFactory.getAndroidNoteDao();
        if (noteDao == null) {
            throw new IllegalStateException("No Android Note DAO for operation");
        }

        db.beginTransaction();
        try {
            db.delete("notes_tags",
                "tag_id=?",
                new String[] { Long.toString(id) });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Volatile, so other threads see it at once; it is never cleared here, and every later query
     * passes it to TrackingCursorFactory.
     */
    public final void invalidate() {
        invalidated = true;
    }

    private Cursor query(SQLiteDatabase db,
            String tableName,
            String[] columns,
            String selection,
            String[] values) {
        return TrackingCursorFactory.query(invalidated, db, tableName, columns, selection, values, null);
    }
}
