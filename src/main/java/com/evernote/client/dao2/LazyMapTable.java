package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Supports lazy save/load for a lazy map table
 */
public final class LazyMapTable {
    /** 
     * Column names for the database tables 
     */
    protected static final String[] NAME_VALUE_COLUMNS = new String[] { "name", "value" };

    /** 
     * Table name 
     */
    protected String tableName;
    /** 
     * Flag passed to every query on this table
     */
    protected boolean dirty;
    /** 
     * Owning DAO
     */
    protected AndroidClientDao owner;

    /** 
     * Constructor
     * @param dao ClientDao that owns this table
     * @param mapTableName Map table name
     */
    public LazyMapTable(AndroidClientDao dao, String mapTableName) {
        owner = dao;
        tableName = mapTableName;
    }

    /** 
     * Get the lazy map associated with this table
     * @param dbConnection Connection to use
     * @param parentId ID of the parent entity
     * @return Map corresponding to the values in the lazy map table entry
     */
    public final Map loadMap(SQLiteDatabase dbConnection, long parentId) {
        // Returns an empty map when the parent has no entries. Values saved from null come back as
        // empty strings, not null.
        Map map = new HashMap();
        Cursor cursor = query(dbConnection, tableName, NAME_VALUE_COLUMNS, "fkey_id=?",
                new String[] { Long.toString(parentId) });
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndexOrThrow("name");
                int valueIndex = cursor.getColumnIndexOrThrow("value");
                do {
                    String name = cursor.getString(nameIndex);
                    String value = cursor.getString(valueIndex);
                    map.put(name, value);
                } while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /** 
     * Save the lazy map
     * @param dbConnection Connection to the database
     * @param parentId Parent entity ID
     * @param map Map to persist
     */
    public final void saveMap(SQLiteDatabase dbConnection, long parentId, Map map) {
        // The delete and the inserts commit together. Any failed insert rolls back the delete too,
        // leaving the previous entries intact.
        dbConnection.beginTransaction();
        try {
            // Delete previous entries
            dbConnection.delete(tableName, "fkey_id=?", new String[] { Long.toString(parentId) });
            // Create new ones
            if (map != null) {
                // A null map only clears the parent's entries.
                ContentValues values = new ContentValues();
                // One ContentValues is reused: fkey_id is set once, and name and value are
                // overwritten for each entry.
                values.put("fkey_id", parentId);
                // Insert each entry
                for (Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
                    final Map.Entry entry = (Map.Entry) i.next();
                    final String name = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    // Throwing here aborts the whole save, including the delete above.
                    if (TextUtils.isEmpty(name))
                        throw new IllegalArgumentException("Name cannot be null/0-len in LazyMap");
                    // The value column is NOT NULL, so null is stored as an empty string.
                    if (value == null)
                        value = "";
                    values.put("name", name);
                    values.put("value", value);
                    // insertOrThrow makes a constraint failure, such as a duplicate name under the
                    // unique lookup index, abort the transaction instead of being skipped.
                    dbConnection.insertOrThrow(tableName, null, values);
                }
            }
            dbConnection.setTransactionSuccessful();
        }
        finally {
            dbConnection.endTransaction();
        }
    }

    /** 
     * Set the flag passed to queries on this table
     */
    public final void markDirty() {
        // Nothing in this class resets the flag.
        dirty = true;
    }

    private Cursor query(SQLiteDatabase conn, String table, String[] columns, String selection, String[] selectionArgs) {
        return TrackingCursorFactory.query(dirty, conn, table, columns, selection, selectionArgs, null);
    }
}
