/*
 * Produces cursors for SQLiteDatabase queries: each new query first gets the stored byte array
 * bound to its first placeholder, then is wrapped in a TrackedCursor or a plain SQLiteCursor
 * according to the constructor flag.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * Cursor factory that binds a blob to the first query argument.
 */
public final class BlobCursorFactory implements SQLiteDatabase.CursorFactory {
    /**
     * SQLite parameter indexes start at 1, so this is the first ? in the query.
     */
    private static final int bindIndex = 1;
    private final byte[] blob;
    private final boolean useLoggingCursor;

    public BlobCursorFactory(byte[] bytes, boolean logging) {
        blob = bytes;
        useLoggingCursor = logging;

    }

    @Override
    public final Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        query.bindBlob(bindIndex, blob);
        final String description = "query string=" + query.toString();

        if (useLoggingCursor)
            return new TrackedCursor(db, driver, editTable, query);
        final SQLiteCursor cursor = new SQLiteCursor(db, driver, editTable, query);
        return cursor;
    }
}
