/*
 * Base class for SQLite-backed entity DAOs on Android. It supplies cursor-reading and
 * ContentValues-building helpers, and it manages the dirty flag that links local edits to server
 * sync. Rows carry _id, guid, usn and dirty columns. readSyncState reports usn and dirty state to
 * the sync engine. updateAfterUpload stores the server's usn and guid and turns CLEANING into
 * CLEAN. resolveConflict marks a row clean and then overwrites it through applyUpdate, and
 * renameOnConflict gives a clashing row a numbered name and marks it DIRTY. All reads go through
 * query, which passes the shared closed flag to TrackingCursorFactory.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.api.type.ResourceData;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.sync.engine.SyncEntityState;

import java.sql.SQLException;

public abstract class EntityDao
    extends com.evernote.client.dao.NoteDao {

    /**
     * Log level threshold: 3 enables debug formatting, 4 and below enable info logging.
     */
    protected static volatile int logLevel = 3;

    /**
     * Supplies the readable, writable and sync databases. Each of these calls may throw
     * MediaStateException.
     */
    protected final AndroidClientDao dbHelper;

    protected final boolean setDirty;

    /**
     * The DB was closed.
     */
    protected volatile boolean closed = false;

    /**
     * The public path into construction; it delegates to the private constructor, which stores the
     * helper and leaves setDirty false.
     */
    protected EntityDao(AndroidClientDao dbHelper) {
        this(dbHelper, (byte) 0);
    }

    @SuppressWarnings("unused")
    private EntityDao(
        AndroidClientDao dbHelper,
        byte unused) {
        this.dbHelper = dbHelper;
        this.setDirty = false;
    }


    /**
     * Only sets the flag. query passes it to TrackingCursorFactory on every later query, and
     * volatile makes the change visible to other threads.
     */
    public final void markClosed() {
        this.closed = true;
    }


    public final boolean isClosed() {
        return closed;
    }


    public final SQLiteDatabase getWritableDatabase() throws MediaStateException {
        return dbHelper.getWritableDb();
    }


    public final SQLiteDatabase getReadableDatabase() throws MediaStateException {
        return dbHelper.getReadableDb();
    }

    
    /**
     * Looks up the dirty column by name on every call and throws if the cursor lacks it; a row
     * counts as clean only when the value equals CLEAN's 0, so both DIRTY and CLEANING return
     * false.
     */
    protected static boolean isClean(Cursor cursor) {
        return DirtyState.CLEAN.getValue() ==
            cursor.getInt(
                cursor.getColumnIndexOrThrow("dirty"));
    }

    
    /**
     * Same test as isClean but takes a column index resolved once by the caller, so a loop over
     * many rows skips the name lookup on each row.
     */
    protected static boolean isCleanAt(Cursor cursor, int dirtyIx) {
        return DirtyState.CLEAN.getValue() ==
            cursor.getInt(dirtyIx);
    }

    
    /**
     * The single read path used by every lookup here, so the current closed flag reaches
     * TrackingCursorFactory on each query; the returned cursor is open and the caller must close
     * it.
     */
    protected final Cursor query(
            SQLiteDatabase db, String table, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return TrackingCursorFactory.query(closed, db, table, projection, selection, selectionArgs, sortOrder);
    }


    /**
     * Returns false and leaves state untouched when no row has the guid; otherwise resets state
     * with the row's usn and a dirty flag that is true for both DIRTY and CLEANING. For example,
     * usn 57 with dirty 2 gives reset(57, true).
     */
    protected final boolean readSyncState(
        SQLiteDatabase db,
        String guid,
        SyncEntityState state,
        String table,
        String debugTag) {
        debugFormat(
            "queryClientEntitySyncDataHelper: desc(%s) table(%s) guid(%s)",
            debugTag,
            table,
            guid);

        String[] projection = new String[] {
                "usn",
                "dirty"
        };

        Cursor cursor = null;
        try {
            cursor = query(
                db,
                table,
                projection,
                "guid=?",
                new String[] {
                    guid
                },
                null);
            // Only the first matching row is read; any further rows with the same guid are
            // ignored.
            if (null == cursor || !cursor.moveToFirst()) {
                debugFormat("no such entity with guid(%s)", guid);
                return false;
            }

            state.reset(
                cursor.getInt(
                    cursor.getColumnIndexOrThrow("usn")),
                !isClean(cursor));
            return true;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Passes a null projection, so every column comes back, with no filter or ordering.
     */
    protected final Cursor queryAll(SQLiteDatabase db, String table) {
        return query(db, table, null, null, null, null);
    }

    /**
     * Shared projection arrays; callers must not modify them, because every query that uses them
     * would see the change.
     */
    protected static final String[] idProjection = new String[] { "_id" };
    protected static final String[] dirtyProjection =
        new String[] { "dirty"
                     };

    protected final Cursor queryIds(SQLiteDatabase db, String table) {
        return query(
            db, table, idProjection, null, null, null);
    }

    /**
     * Figure out the row ID given the entity GUID.  Returns -1 if the entity does not exist.
     */
    protected final long findIdByGuid(
            SQLiteDatabase db, String table, String guid) {
        Cursor cursor = null;
        try {
            // Uses moveToFirst, so with several rows for one guid the first row's _id is returned;
            // -1 is safe as a "not found" marker only because SQLite row ids are positive.
            cursor = query(
                db,
                table,
                new String[] { "_id" },
                "guid=?",
                new String[] {
                    guid
                }, null);
            if (null == cursor) {
                return -1;
            }
            if (!cursor.moveToFirst()) {
                return -1;
            }
            return cursor.getLong(
                cursor.getColumnIndexOrThrow("_id"));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the first row that matches the caller's selection and returns its usn, or -1 when no
     * row matches. When expectedGuid is given and that row's guid equals it ignoring case, the
     * result is also -1. For example, expectedGuid "ABC" against a row with guid "abc" and usn 12
     * gives -1, while guid "xyz" gives 12.
     */
    protected final int findUsn(SQLiteDatabase db, String table,
            String selection, String[] args, String expectedGuid) {
        Cursor cursor = null;
        try {
            cursor = query(
                    db,
                    table,
                    new String[] { "usn", "guid" },
                    selection, args, null);
            if (null == cursor) {
                return -1;
            }
            if (!cursor.moveToFirst()) {
                return -1;
            }
            String guid = cursor.getString(
                            cursor.getColumnIndexOrThrow("guid"));
            if (expectedGuid != null) {
                if (guid != null && guid.equalsIgnoreCase(expectedGuid)) {
                    return -1;
                }
            }
            return cursor.getInt(
                cursor.getColumnIndexOrThrow("usn"));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when no row has that _id; a row whose guid column is NULL also yields null, so
     * callers cannot tell the two cases apart.
     */
    protected final String findGuidById(SQLiteDatabase db, String table, long id) {
        Cursor cursor = null;
        try {
            cursor = query(
                    db,
                    table,
                    new String[] { "guid" },
                    "_id=?",
                    new String[] { Long.toString(id) }, null);
            if (null == cursor) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(
                            cursor.getColumnIndexOrThrow("guid"));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Throws EntityFailureException rather than returning a default when no row matches. The
     * message pairs the condition with the first argument, for example "_id=?, 42", or "NA" when
     * no arguments were given. An unknown numeric value in the dirty column makes fromValue throw
     * IllegalArgumentException.
     */
    private DirtyState getDirtyState(
        SQLiteDatabase db, String table, String condition, String[] conditionArgs)
        throws EntityFailureException {
        Cursor cursor = null;
        try {
            cursor = query(
                db,
                table,
                dirtyProjection,
                condition,
                conditionArgs,
                null);
            if (null == cursor || !cursor.moveToFirst()) {
                String guid = condition + ", " + (null == conditionArgs || conditionArgs.length <= 0 ?
                    "NA" : conditionArgs[0]);
                throw new EntityFailureException(getContentType(), guid);
            }
            return DirtyState.fromValue(
                cursor.getInt(
                    cursor.getColumnIndexOrThrow("dirty")));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes the state to every row with that _id with no transaction of its own, and throws
     * EntityFailureException named "<content type>.id" when no row was updated.
     */
    protected final void setDirtyById(
        SQLiteDatabase db, String table, long id, DirtyState dirtyState)
        throws EntityFailureException {
        ContentValues values = new ContentValues();
        values.put("dirty", dirtyState.getValue());
        String[] args = { Long.toString(id) };
        int count = db.update(table, values, "_id=?", args);
        if (0 == count) {
            throw new EntityFailureException(getContentType() + ".id", args[0]);
        }
    }

    /**
     * Treats a missing column and a SQL NULL alike, returning -1 for both, so callers need only
     * one check before reading.
     */
    protected static int getColumnIndexIfPresent(Cursor cursor, String column) {
        int ret = cursor.getColumnIndex(column);
        return ret < 0 || cursor.isNull(ret) ? -1 : ret;
    }

    /**
     * Rejects a null or empty guid with IllegalArgumentException before touching the database,
     * because an update on "guid=?" with an empty value would not reach the intended row. A guid
     * matching no row logs at info level and throws EntityFailureException named "<content
     * type>.guid".
     */
    private void setDirtyByGuid(
        SQLiteDatabase db, String table, String guid, DirtyState dirtyState)
        throws EntityFailureException {
        if (TextUtils.isEmpty(guid)) {
            String trace = "guid is empty in updateDirty() - " + table;
            Log.w("AndroidEntityDao", trace);

            throw new IllegalArgumentException(trace);
        }
        debugFormat(
            "updateDirty: table(%s) guid(%s) state(%s)", table, guid, dirtyState);

        ContentValues values = new ContentValues();
        values.put("dirty", dirtyState.getValue());
        int count = db.update(
                        table, values, "guid=?", new String[] { guid });
        if (0 == count) {
            Log.i("AndroidEntityDao", "updateDirty: no such row, table " + table + ", guid " + guid);
            throw new EntityFailureException(getContentType() + ".guid", guid);
        }
    }

    /**
     * Called after an upload for one of the entities. Updates the entity
     * with the new USN. Takes the item id (not guid).
     * Wraps the core operation into a transaction.
     */
    final void updateAfterUpload(
            SQLiteDatabase db,
            String table,
            long id,
            int newUsn,
            String newGuid) throws EntityFailureException {
        // Passes null for the extra values, so only usn, an optional guid and possibly the dirty
        // flag are written.
        updateAfterUpload(db, table, id, newUsn, newGuid, null);
    }

    /**
     * Mutates the caller's updateObj by adding usn, guid and possibly dirty, so a reused
     * ContentValues keeps those keys afterwards.
     */
    final void updateAfterUpload(
            SQLiteDatabase db,
            String table,
            long id,
            int newUsn,
            String newGuid,
            ContentValues updateObj) throws EntityFailureException {
        debugFormat("updateAfterServerUpload: table(%s) id(%d) usn(%d) guid(%s)",
                    table, id, newUsn, newGuid);

        if (updateObj == null) {
            updateObj = new ContentValues();
        }

        updateObj.put("usn", newUsn);
        // A null newGuid leaves the stored guid unchanged, which suits uploads where the server
        // kept the existing guid.
        if (newGuid != null) {
            updateObj.put("guid", newGuid);
        }

        String condition = "_id=?";
        String[] args = { Long.toString(id) };

        // The dirty state is read and the update is written inside one transaction, so no other
        // writer on this connection can change the flag between the check and the write.
        db.beginTransaction();
        try {
            DirtyState currentState = getDirtyState(db, table, condition, args);
            // Only CLEANING becomes CLEAN. A row that is DIRTY again, because it was edited while
            // the upload ran, keeps its flag and is still treated as changed; a CLEAN row stays
            // clean.
            if (currentState == DirtyState.CLEANING) {
                debugFormat(
                    "updateAfterServerUpload: table(%s) id(%d), marking clean from cleaning",
                    table,
                    id);
                updateObj.put("dirty", DirtyState.CLEAN.getValue());
            }
            else {
                debugFormat("updateAfterServerUpload: table(%s) id(%d), not cleaning, leaving state",
                            table, id);
            }

            debugFormat("updateAfterServerUpload: db.update: table(%s) values(%s)", table, updateObj);

            // Any failure before setTransactionSuccessful, including the EntityFailureException
            // from getDirtyState or from a zero count here, ends the transaction without success
            // and rolls back the write.
            int count = db.update(table, updateObj, condition, args);
            if (0 == count) {
                logInfo("updateAfterServerUpload: no such entity: %s.id", getContentType());

                throw new EntityFailureException(getContentType() + ".id", Long.toString(id));
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the column index, or -1 if the column is missing or null.
     */
    protected static int findColumnIndex(Cursor cursor, String columnName) {
        // Behaves exactly like getColumnIndexIfPresent.
        int index = cursor.getColumnIndex(columnName);
        return index < 0 || cursor.isNull(index) ? -1 : index;
    }

    /**
     * Returns null if the column doesn't exist, is null or is zero-length.
     */
    protected static String getStringOrNull(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0 || cursor.isNull(columnIndex)) {
            return null;
        }
        String s = cursor.getString(columnIndex);
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        return s;
    }

    /**
     * Returns -1 for a missing column, a SQL NULL, zero or a negative value, so -1 is the only "no
     * value" result. For example, 0 gives -1 and 7 gives 7.
     */
    protected static int getPositiveInt(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0 || cursor.isNull(columnIndex)) {
            return -1;
        }
        int i = cursor.getInt(columnIndex);
        if (i <= 0) {
            return -1;
        }
        return i;
    }

    protected static long getPositiveLong(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0 || cursor.isNull(columnIndex)) {
            return -1;
        }
        long i = cursor.getLong(columnIndex);
        if (i <= 0) {
            return -1;
        }
        return i;
    }

    /**
     * getPositiveInt returns either -1 or a value above zero, so this is true only for a present,
     * positive value. For example, 0 gives -1 and so false, while 3 gives true.
     */
    protected static boolean hasPositiveInt(Cursor cursor, String columnName) {
        int i = getPositiveInt(cursor, columnName);
        return i >= 0 ? i > 0 : false;
    }

    /**
     * Puts a null value if the string is null or zero-length while copying.
     */
    protected static void putStringOrNull(
            ContentValues cv, boolean isSet, String columnName, String value) {
        // An unset flag or an empty string both store SQL NULL, so an empty string is never
        // written to the column.
        if (isSet && !TextUtils.isEmpty(value)) {
            cv.put(columnName, value);
        } else {
            cv.putNull(columnName);
        }
    }

    protected static void putBlobOrNull(
            ContentValues cv, boolean isSet, String columnName, byte[] value) {
        // An empty byte array is stored as NULL, the same as an unset value.
        if (isSet && value != null && value.length > 0) {
            cv.put(columnName, value);
        } else {
            cv.putNull(columnName);
        }
    }

    protected static void putDoubleOrNull(
            ContentValues cv, boolean isSet, String columnName, double value) {
        if (isSet) {
            cv.put(columnName, value);
        } else {
            cv.putNull(columnName);
        }
    }

    /**
     * Stores the boolean as integer 1 or 0; putRequiredBoolean stores the Boolean object through
     * ContentValues instead.
     */
    protected static void putBooleanOrNull(
            ContentValues cv, boolean isSet, String columnName, boolean value) {
        if (isSet) {
            cv.put(columnName, value ? 1 : 0);
        } else {
            cv.putNull(columnName);
        }
    }

    protected static void putShortOrNull(
            ContentValues cv, boolean isSet, String columnName, short value) {
        if (isSet) {
            cv.put(columnName, value);
        } else {
            cv.putNull(columnName);
        }
    }

    /**
     * Unlike putStringOrNull, an empty string here is an error rather than NULL, so required
     * columns never receive an empty value.
     */
    protected static void putRequiredString(
            ContentValues cv, boolean isSet, String columnName, String value) {
        if (!isSet || TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Required: " + columnName);
        }
        cv.put(columnName, value);
    }

    protected static void putRequiredInt(
            ContentValues cv, boolean isSet, String columnName, int value) {
        if (!isSet) {
            throw new IllegalArgumentException("Required: " + columnName);
        }
        cv.put(columnName, value);
    }

    protected static void putRequiredLong(
            ContentValues cv, boolean isSet, String columnName, long value) {
        if (!isSet) {
            throw new IllegalArgumentException("Required: " + columnName);
        }
        cv.put(columnName, value);
    }

    protected static void putRequiredBoolean(
            ContentValues cv, boolean isSet, String columnName, boolean value) {
        if (!isSet) {
            throw new IllegalArgumentException("Required: " + columnName);
        }
        cv.put(columnName, value);
    }

    protected static void putRequiredBlob(
            ContentValues cv, boolean isSet, String columnName, byte[] value) {
        // Only null is rejected here, so an empty array passes and is stored, unlike
        // putBlobOrNull, which turns it into NULL.
        if (!isSet || value == null) {
            throw new IllegalArgumentException("Required: " + columnName);
        }
        cv.put(columnName, value);
    }

    /**
     * Reads the size and hash columns into a ResourceData; returns null if neither column exists.
     */
    protected static ResourceData readBlobInfo(Cursor cursor, String sizeColumn, String hashColumn) {
        // The ResourceData is created on demand, so a cursor with only one of the two columns
        // still yields a partly filled object; only the absence of both columns gives null.
        ResourceData info = null;
        int sizeIx = cursor.getColumnIndex(sizeColumn);
        if (sizeIx >= 0) {
            info = new ResourceData();
            info.setSize(cursor.getInt(sizeIx));
        }
        int hashIx = cursor.getColumnIndex(hashColumn);
        if (hashIx >= 0) {
            if (info == null) {
                info = new ResourceData();
            }
            info.setBodyHash(cursor.getBlob(hashIx));
        }
        return info;
    }

    /**
     * Throws if the cursor has no _id column; the cursor must already be on a row.
     */
    public static long getId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

	/**
	 * Runs in one transaction on the sync database: it marks the local row CLEAN, then calls
	 * applyUpdate with the entity to overwrite it. Because the clean mark is made first, the write
	 * from applyUpdate is not left flagged as a pending local change. If applyUpdate throws, the
	 * transaction ends without success and the clean mark is rolled back too.
	 */
	public final void resolveConflict(Object entity, String table)
    throws MediaStateException, EntityFailureException, SQLException {
		debugFormat("syncConflict entity(%s)", entity);
        if (entity == null) {
			throw new IllegalArgumentException(getContentType() + " is null in syncConflict");
		}

		SQLiteDatabase db = dbHelper.getSyncDb();
        db.beginTransaction();
        try {
        	try {
                debugFormat("syncConflict making %s clean(%s)",
                		getContentType(), getGuid(entity));

        		// The exception will be thrown if the entity is not found in the database.
        		// In such cases it makes sense to continue and call applyUpdate() method
        		// to insert the entity, so catching all exceptions here and ignoring them.
    			setDirtyByGuid(db, table, getGuid(entity), DirtyState.CLEAN);
        	}
        	catch (Exception ex) {
        	    // The catch also covers the IllegalArgumentException that setDirtyByGuid throws
        	    // for an empty guid, so that case is logged and the method still goes on to
        	    // applyUpdate.
        	    Log.w("AndroidEntityDao", String.format(
                            "During sync conflict on %s, marking it clean: %s\n%s",
                            getContentType(), ex.toString(), Log.getStackTraceString(ex)));
        	}

            debugFormat("syncConflict calling syncUpdate to overwrite %s(%s)",
            		getContentType(), getGuid(entity));

			applyUpdate(entity, null);
			db.setTransactionSuccessful();
        }
        finally {
       		db.endTransaction();
        }
    }

    /**
     * Rename a note/notebook on conflict
     * @param table Name of the DB table
     * @param nameColumn Name of the "name" column
     * @param guid GUID to find the record
     */
    protected final void renameOnConflict(
        String table,
        String nameColumn,
        String guid) {

        renameOnConflict(table, nameColumn, guid, null);
    }


    /**
     * Rename a note/notebook on conflict
     * @param table Name of the DB table
     * @param nameColumn Name of the "name" column
     * @param guid GUID to find the record
     * @param condition Condition to find the record
     */
    protected final void renameOnConflict(
        String table,
        String nameColumn,
        String guid,
        String condition) {

        // Create a condition if necessary
        if (condition == null) {
            // With the default condition, the guid argument is bound as the value of the name
            // column, both for the uniqueness probe and for the final update.
            condition = nameColumn + "=?";
        }

        // Cap the length of the included GUID
        int lengthMax = 100;
        String guidCapped = guid;
        // Keeps the base plus "(n)" within 100 characters. For example, a 120-character value is
        // cut to 97 characters, and adding "(1)" gives 100.
        if (guid.length() + 3 > lengthMax) {
            guidCapped = guid.substring(0, lengthMax - 3);
        }

        // Find a name so we don't have a conflict.  Name like "Meeting notes(1)", where
        // number in parentheses is incrementally bumped until it becomes unique.
        SQLiteDatabase db = dbHelper.getSyncDb();
        db.beginTransaction();
        try {
            String newName = null;
            // Tries suffixes 1 to 9 only. The first candidate that matches no row ends the loop
            // with newName set; a taken candidate resets newName to null, so after nine clashes it
            // stays null.
            for (int i = 1; 10 > i; ++i) {
                newName = String.format("%s(%d)", guidCapped, i);

                // The candidate is bound to the same condition used by the update below, so
                // uniqueness is checked against exactly the rows the rename targets.
                Cursor count = query(db, table, idProjection, condition, new String[] { newName }, null);
                try {
                    if (!count.moveToFirst()) {                        
                        break;
                    }
                    else {
                        // Set to null in case we reach the loop termination condition (see below)
                        newName = null;
                    }
                } finally {
                    count.close();
                }
            }

            // The exception is thrown before setTransactionSuccessful, so the transaction rolls
            // back and nothing is written.
            if (newName == null) {
                String message = String.format("Unable to rename (%s) using DAO %s", guid, getClass().getName());
                Log.w("AndroidEntityDao", message);
                throw new IllegalStateException(message);
            }

            ContentValues values = new ContentValues();
            values.put(nameColumn, newName);
            // Marking the row DIRTY means the new name is treated as a local change.
            values.put("dirty", DirtyState.DIRTY.getValue());

            // Requires exactly one matching row. Zero or several matches throw
            // IllegalStateException, which rolls back the whole rename.
            int updated = db.update(table, values, condition, new String[] { guid });
            if (updated != 1) {
                String message = "Error during rename conflict, expected to rename 1 row but updated " + updated;
                Log.e("AndroidEntityDao", message);
                throw new IllegalStateException(message);
            }

            // End of transaction
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Formats a debug message; the result is not logged.
     */
    private static void debugFormat(String format, Object... args) {
        if (logLevel <= 3) {
            String.format(format, args);
        }
    }

    /**
     * Both String.format and the Log call run only when logLevel is 4 or below, so higher levels
     * avoid building the message.
     */
    private static void logInfo(String format, Object... args) {
        if (logLevel <= 4) {
            Log.i("AndroidEntityDao", String.format(format, args));
        }
    }
}
