/*
 * Creates the places table, with optional name and address and real-valued coordinates.
 */
package com.evernote.hello.contact;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.client.dao2.DdlListener;

public final class PlaceTable implements DdlListener {
    @Override
    public final void createTables(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS places (_id INTEGER PRIMARY KEY,place TEXT DEFAULT NULL,address TEXT DEFAULT NULL,latitude REAL,longitude REAL)");
    }

    @Override
    public final boolean isVersioned() {
        return false;
    }

    @Override
    public final void upgradeTables(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every upgrade, whatever the versions, only logs a warning and leaves the table as it was
        // created.
        Log.w(PlaceStore.TAG, "places update is not suppported");
    }
}
