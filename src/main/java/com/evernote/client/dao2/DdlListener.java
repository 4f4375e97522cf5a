package com.evernote.client.dao2;

import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.dao.EntityFailureException;

/**
 * Handler for changes in the database
 */
public interface DdlListener {
    /**
     * Create database tables
     * @param db SQLiteDatabase connection
     */
    public void createTables(SQLiteDatabase db);

    /**
     * Modify database tables
     * @param db SQLiteDatabase connection
     * @param oldVersion Previous version
     * @param newVersion New version
     */
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) throws EntityFailureException;

    /**
     * @return boolean True if table is tied to the internal versioning scheme, false if tied to the application's
     */
    public boolean isVersioned();
}
