/*
 * Declares the attributes table and its encounter index for the DDL listener, and runs the version
 * 30 upgrade on older databases.
 */
package com.evernote.hello.contact;

import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.dao2.DdlListener;

public final class AttributeTable implements DdlListener {
    public static final int[] NORMALIZED_TYPES = new int[]{4, 5, 6, 7, 8, 9, 10};

    @Override
    public final void createTables(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS attributes (_id INTEGER PRIMARY KEY,encounter_id INTEGER NOT NULL,attr_type INTEGER NOT NULL,value TEXT,normal_value TEXT,deleted  INTEGER NOT NULL DEFAULT 0,FOREIGN KEY(encounter_id) REFERENCES encounters(_id))");
        database.execSQL("CREATE INDEX attributes_encounter_idx ON attributes (encounter_id)");
    }

    @Override
    public final boolean isVersioned() {
        return false;
    }

    @Override
    public final void upgradeTables(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any old version below 30 gets the deleted column and recomputed phone normal values;
        // freshly created tables already have the column.
        if (oldVersion < 30) {
            AttributeStore.upgradeToVersion30(database);
        }
    }
}
