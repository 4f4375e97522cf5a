/*
 * Stores tags in the SQLite "tags" table and converts between server Tag entities and local
 * ClientTag rows. Sync callbacks arrive as Object, are cast to Tag, and go to private helpers that
 * insert, update, merge by name or delete rows inside transactions on the sync database. Reads
 * pass a cursor to readEntityFromCursor, which fills only the columns the cursor carries and looks
 * up the parent's guid with a second query. Locally created rows carry usn 0 and locally edited
 * synced rows carry usn above 0 with the DIRTY flag, and the two upload iterators select exactly
 * those sets. A parent that is not yet stored gets a forward-reference row with usn -1, so
 * parent_id always has a row to point at.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.dao.ContentLookup;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.sync.engine.CreateSource;
import com.evernote.client.sync.engine.ExpungeSource;
import com.evernote.client.sync.engine.SyncEntityState;
import com.evernote.client.sync.engine.UpdateSource;
import com.evernote.api.type.Tag;

import java.sql.SQLException;

public final class TagDao extends EntityDao implements ContentLookup {

    /**
     * Gate for logDebug: a message is formatted only while this is 3 or lower, so with the
     * starting value formatting happens on every call.
     */
    protected static volatile int logLevel3 = 3;
    /**
     * Lets queryIdByName fetch just the _id column instead of the whole row.
     */
    private static final String[] ID_PROJECTION = {"_id"};

    @Override
    public final void applyUpdate(Object entity, String hash) throws SQLException {
        // The hash argument is not used; the row is rewritten from the entity with the CLEAN
        // state.
        updateTagFromEntity((Tag)entity);
    }

    @Override
    public final int compare(String name, String expectedGuid) {
        String args[] = {
            name
        };
        // Names are compared case-insensitively, so "Work" matches a stored "WORK"; the result and
        // how expectedGuid is used come from the base class findUsn.
        return findUsn(dbHelper.getSyncDb(), "tags", "upper(name)=upper(?)", args, expectedGuid);
    }

    @Override
    public final void create(Object entity) throws SQLException {
        insertEntity((Tag)entity);
    }

    public TagDao(AndroidClientDao clientDao) {
        super(clientDao);
    }

    @Override
    public final String getContentType() {
        return "Tag";
    }

    private void deleteByName(Tag tag) {
        // Passes the same case-insensitive name selection used by the name lookups, so the base
        // helper tests names the same way the rest of this class does.
        renameOnConflict("tags", "name", tag.getName(), "upper(name)=upper(?)");
    }

    @Override
    public final void resolveConflict(Object entity) throws MediaStateException, EntityFailureException, SQLException {
        syncEntity((Tag)entity);
    }

    @Override
    public final String getContentKey(Object entity) {
        return getNameOf((Tag)entity);
    }

    @Override
    public final String getGuid(Object entity) {
        return getGuidOf((Tag)entity);
    }

    @Override
    public final int getUpdateSequenceNum(Object entity) {
        return getUsnOf((Tag)entity);
    }

    @Override
    public final boolean isExpunged(Object entity) throws SQLException {
        // True only when mergeEntity adopted the server tag into a local row with the same name;
        // every refusal returns false.
        return mergeEntity((Tag)entity);
    }

    @Override
    public final void markDirty(Object entity) {
        deleteByName((Tag)entity);
    }

    @Override
    public final ExpungeSource newExpungeIterator() {
        // Tags supply no expunge source here; callers receive null.
        return null;
    }

    @Override
    public final CreateSource newCreateIterator() throws MediaStateException {
        logDebug("queryUploadCreateIterator called", new Object[0]);
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor cursor = null;
        try {
            // usn 0 is what insertTag writes, so this selects rows created locally and not yet
            // uploaded. The iterator takes over the cursor; it is closed here only when
            // construction fails.
            cursor = query(db, "tags", null, "usn=0", null, null);
            return new TagCreateIterator(cursor, this);
        }
        catch (Throwable e) {
            if (cursor != null)
                cursor.close();
            throw e;
        }
    }

    @Override
    public final UpdateSource newUpdateIterator() throws MediaStateException {
        logDebug("queryUploadUpdateIterator called", new Object[0]);
        // usn>0 leaves out new rows (0) and forward references (-1), so only synced rows edited
        // locally are uploaded as updates.
        String selection = "usn>0 AND dirty=" + DirtyState.DIRTY.getValue();
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor cursor = null;
        try {
            cursor = query(db, "tags", null, selection, null, null);
            return new TagUpdateIterator(cursor, this);
        }
        catch (Throwable e) {
            if (cursor != null)
                cursor.close();
            throw e;
        }
    }

    public final ClientTag findById(long id) throws MediaStateException {
        return queryById(dbHelper.getWritableDb(), id);
    }

    public final ClientTag findByName(String name) throws MediaStateException {
        return queryByName(dbHelper.getWritableDb(), name);
    }

    public final ClientTag readTag(SQLiteDatabase db, Cursor cursor) {
        // The cursor is neither moved nor closed; the caller must position it and remains its
        // owner.
        ClientTag tag = new ClientTag();
        readEntityFromCursor(db, tag, cursor);
        return tag;
    }

    @Override
    public final boolean tryMerge(String guid, SyncEntityState syncState) {
        logDebug("TagDao.queryClientEntitySyncData called on guid(%s)", new Object[] {
            guid
        });
        SQLiteDatabase db = dbHelper.getSyncDb();
        return readSyncState(db, guid, syncState, "tags", "Tag");
    }

    public final void updateSyncState(SQLiteDatabase db, long id, int usn, String guid) throws EntityFailureException {
        // Delegates to the base helper with the row id, the new usn and the guid from the upload.
        updateAfterUpload(db, "tags", id, usn, guid);
    }

    private static String getGuidOf(Tag tag) {
        return tag.getGuid();
    }

    private static int getUsnOf(Tag tag) {
        return tag.getUpdateSequenceNum();
    }

    private static String getNameOf(Tag tag) {
        return tag.getName();
    }

    public final long createForwardReference(String guid) throws MediaStateException, SQLException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        return insertForwardReference(db, guid);
    }

    public final long getIdByGuid(String guid) throws MediaStateException {
        return findIdByGuid(dbHelper.getWritableDb(), "tags", guid);
    }

    public final long lookupIdByGuid(SQLiteDatabase db, String guid) {
        return findIdByGuid(db, "tags", guid);
    }

    public final long getIdByName(String name) throws MediaStateException {
        return queryIdByName(dbHelper.getWritableDb(), name);
    }

    private ClientTag queryById(SQLiteDatabase db, long id) {
        String table = "tags";
        String selectionArgs[] = new String[1];
        selectionArgs[0] = Long.toString(id);
        Cursor cursor = query(db, table, null, "_id=?", selectionArgs, null);
        // readTagFromCursor reads only the first row and closes the cursor.
        return readTagFromCursor(db, cursor);
    }

    private ClientTag queryByName(SQLiteDatabase db, String name) {
        String table = "tags";
        String selectionArgs[] = {
            name
        };
        // upper() on both sides makes the match case-insensitive.
        Cursor cursor = query(db, table, null, "upper(name)=upper(?)", selectionArgs, null);
        return readTagFromCursor(db, cursor);
    }

    private ClientTag queryByGuid(SQLiteDatabase db, String guid) {
        String table = "tags";
        String selectionArgs[] = {
            guid
        };
        Cursor cursor = query(db, table, null, "guid=?", selectionArgs, null);
        return readTagFromCursor(db, cursor);
    }

    private long queryIdByName(SQLiteDatabase db, String name) {
        String table = "tags";
        String selection = "upper(name)=upper(?)";
        String selectionArgs[] = {
            name
        };
        Cursor cursor = query(db, table, ID_PROJECTION, selection, selectionArgs, null);
        // Stays -1 when no row matches or the matching row's _id is NULL, so callers test for a
        // negative id.
        long id = -1L;
        if (cursor == null)
            return id;
        try {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                if (!cursor.isNull(idIndex))
                    id = cursor.getLong(idIndex);
            }
        }
        finally {
            cursor.close();
        }
        return id;
    }

    public final Cursor queryAll() throws MediaStateException {
        String table = "tags";
        return queryAll(dbHelper.getWritableDb(), table);
    }

    private ClientTag readTagFromCursor(SQLiteDatabase db, Cursor cursor) {
        ClientTag tag = null;
        try {
            // A null cursor or an empty result yields null rather than an empty tag; the finally
            // block still closes any cursor.
            if (cursor == null || !cursor.moveToFirst())
                return tag;
            tag = new ClientTag();
            readEntityFromCursor(db, tag, cursor);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return tag;
    }

    public final void createTag(ClientTag tag) throws MediaStateException, SQLException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        insertTag(db, tag);
    }

    /**
     * A forward reference is a placeholder row for a tag known only by guid: CLEAN, usn -1, with
     * no name and no parent, so neither upload iterator picks it up. It runs in its own
     * transaction, which nests inside the caller's when toContentValues calls it during an update.
     */
    private static long insertForwardReference(SQLiteDatabase db, String guid) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("forward_ref", Boolean.valueOf(true));
        values.put("dirty", Integer.valueOf(DirtyState.CLEAN.getValue()));
        values.put("guid", guid);
        values.put("usn", Integer.valueOf(-1));
        values.putNull("name");
        values.putNull("parent_id");
        logDebug("createForwardReferenceTag on guid(%s) values: %s", new Object[] {
            guid, values
        });
        long id;
        db.beginTransaction();
        try {
            id = db.insert("tags", null, values);
            logDebug("createForwardReferenceTag created, guid(%s) id(%d)", new Object[] {
                guid, Long.valueOf(id)
            });
            // insert returns -1 on failure instead of throwing, so the negative id is turned into
            // an SQLException and the transaction is not marked successful.
            if (id < 0) {
                String message = "Failed create of forward reference: " + values;
                Log.w("TagDao", message);
                throw new SQLException(message);
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        return id;
    }

    private void insertEntity(Tag tag) throws SQLException {
        logDebug("syncCreate on entity(%s)", new Object[] {
            tag
        });
        SQLiteDatabase db = dbHelper.getSyncDb();
        db.beginTransaction();
        try {
            ContentValues values = toContentValues(db, tag);
            // A plain Tag gives toContentValues no dirty column, so the server copy is stored as
            // CLEAN here.
            values.put("dirty", Integer.valueOf(DirtyState.CLEAN.getValue()));
            logDebug("syncCreate using values(%s)", new Object[] {
                values
            });
            db.insertOrThrow("tags", null, values);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    private void insertTag(SQLiteDatabase db, ClientTag tag) throws SQLException {
        // DIRTY with usn 0 is the pair newCreateIterator selects, queuing the tag for upload; this
        // method opens no transaction of its own.
        tag.setReference(DirtyState.DIRTY);
        tag.setUpdateSequenceNum(0);
        ContentValues values = toContentValues(db, tag);
        logDebug("createTag: tag(%s) values(%s)", new Object[] {
            tag.toString(), values.toString()
        });
        tag.setLocalId(db.insertOrThrow("tags", null, values));
    }

    /**
     * Adopts a server tag into an existing local row with the same name. Three cases refuse and
     * return false: no local tag by that name, another row already holding the server guid, or a
     * local tag that already has a non-empty guid. Returning inside the try skips
     * setTransactionSuccessful, so nothing is kept. Example: server "Work" with guid G, local
     * "work" at id 5 with no guid and no row holding G: row 5 is rewritten with the server fields
     * as CLEAN and true is returned.
     */
    private boolean mergeEntity(Tag tag) throws SQLException {
        SQLiteDatabase db = dbHelper.getSyncDb();
        db.beginTransaction();
        try {
            ClientTag localTag = queryByName(db, tag.getName());
            if (localTag == null) {
                Log.w("TagDao", (new StringBuilder()).append("syncAttemptMerge on tag that doesn't exist, server entity: ").append(tag).toString());
                return false;
            }
            ClientTag guidTag = queryByGuid(db, tag.getGuid());
            // Merging here would give two rows the same guid, so the merge is refused.
            if (guidTag != null && guidTag.getLocalId() != localTag.getLocalId()) {
                Log.i("TagDao", "Tag name conflict w/tag but other tag with guid exists");
                return false;
            }
            // A local tag that already carries a GUID is not merged
            if (localTag.hasGuid() && localTag.getGuid().length() > 0)
                return false;
            // Carrying the local id makes updateTagRow select by _id, so the local row keeps its
            // id while taking the server's guid and fields.
            ClientTag merged = new ClientTag(tag, localTag.getLocalId(), DirtyState.CLEAN);
            updateTagRow(db, merged);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        return true;
    }

    private void updateTagFromEntity(Tag tag) throws SQLException {
        Object logArgs[] = new Object[1];
        logArgs[0] = tag.getGuid();
        logDebug("updateTag guid(%s)", logArgs);
        // updateTagRow keys by local id when the ClientTag has one, otherwise by guid.
        ClientTag clientTag = new ClientTag(tag, DirtyState.CLEAN);
        SQLiteDatabase db = dbHelper.getSyncDb();
        updateTagRow(db, clientTag);
    }

    /**
     * Columns missing from the cursor are skipped, so narrow projections work and those fields
     * keep their current values. The ClientTag-only fields are read only when the target is a
     * ClientTag.
     */
    public final void readEntityFromCursor(SQLiteDatabase db, Tag tag, Cursor cursor) {
        String guid = getStringOrNull(cursor, "guid");
        if (guid != null)
            tag.setGuid(guid);
        String name = getStringOrNull(cursor, "name");
        if (name != null)
            tag.setName(name);
        int usnIndex = getColumnIndexIfPresent(cursor, "usn");
        if (usnIndex >= 0)
            tag.setUpdateSequenceNum(cursor.getInt(usnIndex));
        if (tag instanceof ClientTag) {
            ClientTag clientTag = (ClientTag)tag;
            int idIndex = getColumnIndexIfPresent(cursor, "_id");
            if (idIndex >= 0)
                clientTag.setLocalId(cursor.getLong(idIndex));
            int parentIdIndex = getColumnIndexIfPresent(cursor, "parent_id");
            if (parentIdIndex >= 0 && !cursor.isNull(parentIdIndex)) {
                long parentId = cursor.getLong(parentIdIndex);
                clientTag.setParentId(parentId);
                // Each row with a parent costs one extra query; passing a null db skips the parent
                // guid lookup and leaves just the numeric parent id.
                if (db != null) {
                    String parentGuid = findGuidById(db, "tags", parentId);
                    if (!TextUtils.isEmpty(parentGuid))
                        clientTag.setParentGuid(parentGuid);
                }
            }
            int dirtyIndex = getColumnIndexIfPresent(cursor, "dirty");
            if (dirtyIndex >= 0)
                clientTag.setReference(DirtyState.fromValue(cursor.getInt(dirtyIndex)));
            int forwardRefIndex = getColumnIndexIfPresent(cursor, "forward_ref");
            if (forwardRefIndex >= 0)
                clientTag.setForwardReference(cursor.getInt(forwardRefIndex) != 0);
        }
    }

    public final void readEntity(Tag tag, Cursor cursor) throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        readEntityFromCursor(db, tag, cursor);
    }

    /**
     * Deletes the tag with the given guid and reports whether a row was removed. In one
     * transaction it reads the row's id and parent, moves children up to that parent, removes its
     * note links, then deletes it. Example: A (id 1) above B (id 2) above C (parent_id 2); for B's
     * guid, C's parent_id becomes 1, B's note links go, B's row is deleted and true is returned.
     */
    @Override
    public final boolean exists(String guid) {
        try {
            Object logArgs[] = new Object[1];
            logArgs[0] = guid;
            logDebug("syncExpunge on guid(%s)", logArgs);
            NoteTagsDao noteTagsDao = dbHelper.getNoteTagsDao();
            String whereArgs[] = {
                guid
            };
            SQLiteDatabase db = dbHelper.getSyncDb();
            db.beginTransaction();
            try {
                long id;
                long parentId;
                Cursor cursor = null;
                try {
                    String columns[] = {
                        "_id", "parent_id"
                    };
                    cursor = query(db, "tags", columns, "guid=?", whereArgs, null);
                    // A missing tag is not an error: the transaction is committed unchanged and
                    // false is returned.
                    if (cursor == null || !cursor.moveToFirst()) {
                        logDebug("syncExpunge: already gone", new Object[0]);
                        db.setTransactionSuccessful();
                        return false;
                    }
                    id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    int parentIdIndex = cursor.getColumnIndexOrThrow("parent_id");
                    if (!cursor.isNull(parentIdIndex))
                        parentId = cursor.getLong(parentIdIndex);
                    else
                        parentId = -1L;
                }
                finally {
                    if (cursor != null)
                        cursor.close();
                }
                // Children of the expunged tag move up to its parent
                ContentValues values = new ContentValues();
                if (parentId < 0L)
                    values.putNull("parent_id");
                else
                    values.put("parent_id", Long.valueOf(parentId));
                String message = (new StringBuilder()).append("syncExpunge: updates for parent ID, values:").append(values).toString();
                Object noArgs[] = new Object[0];
                logDebug(message, noArgs);
                String idArgs[] = new String[1];
                idArgs[0] = Long.toString(id);
                db.update("tags", values, "parent_id=?", idArgs);
                noteTagsDao.removeTag(db, id);
                // The guid was just found inside this transaction, so any count other than 1
                // raises an exception and the transaction rolls back.
                if (db.delete("tags", "guid=?", whereArgs) != 1)
                    throw new IllegalStateException((new StringBuilder()).append("Failed to update single, known-existing tag with GUID ").append(guid).toString());
                db.setTransactionSuccessful();
                return true;
            }
            finally {
                db.endTransaction();
            }
        }
        catch (Throwable thrown) {
            // Checked exceptions such as SQLException pass out unchanged although this override
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Formats the message only when the log level allows it; the result is not output
    private static void logDebug(String format, Object args[]) {
        if (logLevel3 <= 3) {
            String message = String.format(format, args);
        }
    }

    /**
     * Builds the row values through the base put helpers. An explicit ClientTag parent id wins;
     * otherwise, given a parent guid and a db, the guid is looked up, and if absent a
     * forward-reference row is inserted and its new id stored. With no parent at all, parent_id is
     * written as NULL. Example: parent guid P not in the table gives a new placeholder row, say id
     * 9, and parent_id 9.
     */
    private ContentValues toContentValues(SQLiteDatabase db, Tag tag) throws SQLException {
        ContentValues values = new ContentValues();
        putStringOrNull(values, tag.hasGuid(), "guid", tag.getGuid());
        putRequiredString(values, tag.hasName(), "name", tag.getName());
        putRequiredInt(values, tag.hasUpdateSequenceNum(), "usn", tag.getUpdateSequenceNum());
        boolean parentIdSet;
        if (tag instanceof ClientTag) {
            ClientTag clientTag = (ClientTag)tag;
            putRequiredInt(values, clientTag.hasReference(), "dirty", clientTag.getReference().getValue());
            putBooleanOrNull(values, clientTag.isForwardReferenceSet(), "forward_ref", clientTag.isForwardReference());
            if (clientTag.hasParentId()) {
                values.put("parent_id", Long.valueOf(clientTag.getParentId()));
                parentIdSet = true;
            } else {
                parentIdSet = false;
            }
        } else {
            parentIdSet = false;
        }
        if (!parentIdSet && tag.hasParentGuid() && db != null) {
            // An unknown parent gets a forward reference row
            long parentId = lookupIdByGuid(db, tag.getParentGuid());
            values.put("parent_id", Long.valueOf(parentId < 0L ? insertForwardReference(db, tag.getParentGuid()) : parentId));
        } else if (!parentIdSet) {
            values.putNull("parent_id");
        }
        return values;
    }

    /**
     * Selects the row by local id when present, otherwise by guid; with neither it throws before
     * any write. Values are built inside the transaction, so a forward-reference row added by
     * toContentValues is rolled back along with it when no row is updated.
     */
    private void updateTagRow(SQLiteDatabase db, ClientTag tag) throws SQLException {
        String selection;
        String selectionArgs[];
        if (tag.hasLocalId()) {
            selection = "_id=?";
            Object logArgs[] = new Object[1];
            logArgs[0] = Long.valueOf(tag.getLocalId());
            logDebug("updateImpl using id(%d)", logArgs);
            String idArgs[] = new String[1];
            idArgs[0] = Long.toString(tag.getLocalId());
            selectionArgs = idArgs;
        } else {
            if (!tag.hasGuid()) {
                Log.w("TagDao", "Neither ID nor GUID for update");
                throw new IllegalArgumentException("Neither ID nor GUID for update");
            }
            selection = "guid=?";
            Object logArgs[] = new Object[1];
            logArgs[0] = tag.getGuid();
            logDebug("updateImpl using guid(%s)", logArgs);
            String guidArgs[] = new String[1];
            guidArgs[0] = tag.getGuid();
            selectionArgs = guidArgs;
        }
        db.beginTransaction();
        try {
            ContentValues values = toContentValues(db, tag);
            Object logArgs[] = new Object[2];
            logArgs[0] = tag;
            logArgs[1] = values;
            logDebug("updateImpl tag(%s) values(%s)", logArgs);
            // Zero rows updated means the key matched nothing, which is raised as an SQLException
            // rather than silently ignored.
            if (db.update("tags", values, selection, selectionArgs) <= 0) {
                String message = "Failed update of tag: " + tag.toString();
                Log.w("TagDao", message);
                throw new SQLException(message);
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    private void syncEntity(Tag tag) throws MediaStateException, EntityFailureException, SQLException {
        // The base class conflict handling does the work, given the table name.
        resolveConflict(tag, "tags");
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

}
