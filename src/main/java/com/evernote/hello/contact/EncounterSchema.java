/*
 * Defines the DDL for the encounters and encounter_attributes tables and the column migrations for
 * databases created by older schema versions.
 */
package com.evernote.hello.contact;

import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.dao2.DaoOptions;
import com.evernote.client.dao2.DdlListener;

/**
 * Creates and upgrades the encounters and encounter_attributes tables.
 */
public final class EncounterSchema implements DdlListener {

    private DaoOptions helper;

    /**
     * The DaoOptions object is only stored here; the shown methods do not read it.
     */
    public EncounterSchema(DaoOptions helper) {
        this.helper = helper;
    }

    /**
     * Creates the encounters and encounter_attributes tables.
     */
    @Override
    public final void createTables(SQLiteDatabase db) {
        // Create encounters table
        db.execSQL("CREATE TABLE IF NOT EXISTS encounters"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "note_id INTEGER NOT NULL,"
                + "group_id INTEGER REFERENCES encounter_groups(_id),"
                + "display_as TEXT,"
                + "given_name TEXT,"
                + "family_name TEXT,"
                + "note TEXT,"
                + "place TEXT,"
                + "address TEXT,"
                + "is_owner INTEGER NOT NULL DEFAULT 0,"
                + "active_owner INTEGER NOT NULL DEFAULT 0,"
                + "is_from_event INTEGER NOT NULL DEFAULT 0,"
                + "lower_display_as TEXT,"
                + "lower_place TEXT,"
                + "lower_address TEXT,"
                + "lower_title TEXT,"
                + "address_book_contact_id INTEGER,"
                + "addrress_book_need_to_update_guid INTEGER NOT NULL DEFAULT 0,"
                + "inherited_pictures INTEGER NOT NULL DEFAULT 0,"
                + "phonetic_given_name TEXT,"
                + "phonetic_family_name TEXT,"
                + "contact_title TEXT,"
                + "contact_org TEXT,"
                + "contact_url TEXT,"
                + "FOREIGN KEY(note_id) REFERENCES notes(_id)"
                + " )");
        // Create encounter attributes table
        db.execSQL("CREATE TABLE IF NOT EXISTS encounter_attributes"
                + " (_id INTEGER PRIMARY KEY," + "note_id INTEGER NOT NULL," + "attr_type TEXT,"
                + "value TEXT," + "normal_value TEXT," + "FOREIGN KEY(note_id) REFERENCES "
                + "encounters(_id)" + " )");
    }

    /**
     * Applies a migration required to get from one old version of the DB up to
     * the "current" version
     */
    @Override
    public final void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks run in sequence and each one stands alone. A database at version 1 gets both
        // migrations in order, one at version 39 gets only the URL column, and one at 40 or above
        // gets neither. createTables already declares the phonetic, contact and contact_url
        // columns, so freshly created tables need neither migration.
        if (oldVersion < 2) {
            EncounterDao.addPhoneticAndContactColumns(db);
        }
        if (oldVersion < 40) {
            EncounterDao.addContactUrlColumn(db);
        }
    }

    /**
     * Returns false for this listener, the same value EncounterGroupSchema returns.
     */
    @Override
    public final boolean isVersioned() {
        return false;
    }

}
