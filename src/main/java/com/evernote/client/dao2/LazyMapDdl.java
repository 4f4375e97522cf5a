/*
 * Defines the schema for a name/value table whose rows point by fkey_id at the _id of a parent
 * table, with a unique index on (fkey_id, name) so each parent holds one value per name. Upgrade
 * versions are the SDK ones, since isVersioned returns true.
 */
package com.evernote.client.dao2;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Creates tables for LazyMap
 */
public final class LazyMapDdl implements DdlListener {
    private static String TAG = "LazyMapDdl";

    protected String tableName;
    protected String parentTable;

    @Override
    public final void createTables(SQLiteDatabase db) {
        createTable(db, tableName);

        // Add a unique index
        String execSql = String.format("CREATE UNIQUE INDEX %s_lookup_idx ON %s (fkey_id,name)",
                tableName, tableName);
        db.execSQL(execSql);
    }

    private void createTable(SQLiteDatabase db, String name) {
        String execSql = String.format(
                "CREATE TABLE IF NOT EXISTS %s ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "fkey_id INTEGER NOT NULL,"
                        + "name TEXT NOT NULL,"
                        + "value TEXT NOT NULL,"
                        + "FOREIGN KEY(fkey_id) REFERENCES %s (_id) "
                        + ")"
                , name, parentTable);
        db.execSQL(execSql);
    }

    @Override
    public final void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

        // From 4, note_classifications is created fresh; other tables below 7, or
        // note_classifications from 5 or 6, are rebuilt; from 7 up nothing changes.
        if (oldVersion < 5 && tableName.equals("note_classifications")) {
            // Table did not exist before version 5, so create it
            createTables(db);
        } else if (oldVersion < 7) {
            // Rows are copied into a new table of the current definition, then swapped in; _id is
            // not copied, so rows get new ids.
            String temp = tableName + "_temp";
            createTable(db, temp);
            db.execSQL("INSERT INTO " + temp + " ( fkey_id,name,value) SELECT fkey_id,name,value FROM " +
                    tableName + ";");
            db.execSQL("DROP TABLE " + tableName);
            db.execSQL("ALTER TABLE " + temp + " RENAME TO " + tableName);
            // Dropping the old table removed its index, so it is rebuilt here.
            db.execSQL(String.format("CREATE UNIQUE INDEX %s_lookup_idx ON %s (fkey_id,name)",
                    tableName, tableName));
        }
    }

    @Override
    public final boolean isVersioned() {
        return true;
    }

    public LazyMapDdl(String lazyMapTableName, String parentIndexTable) {
        tableName = lazyMapTableName;
        parentTable = parentIndexTable;
    }
}
