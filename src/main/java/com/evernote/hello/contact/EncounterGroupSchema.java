package com.evernote.hello.contact;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.client.dao2.DdlListener;

/**
 * Creates the encounter_groups table. Upgrades of this table are not
 * supported.
 */
public final class EncounterGroupSchema
        implements DdlListener {

    /**
     * Creates the encounter_groups table.
     */
    @Override
    public final void createTables(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run against a database that already has the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS encounter_groups (_id INTEGER PRIMARY KEY,raw_contact_id INTEGER,deleted INTEGER,dirty INTEGER)");
    }

    /**
     * Applies a migration required to get from one old version of the DB up to
     * the "current" version
     */
    @Override
    public final void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a warning is logged, so on any version change the table keeps exactly the columns
        // createTables gave it.
        Log.w(EncounterBase.TAG, "encounter_groups update not supported in this version");
    }

    @Override
    public final boolean isVersioned() {
        return false;
    }

}
