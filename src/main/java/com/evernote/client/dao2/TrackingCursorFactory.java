/*
 * Holds one shared factory instance whose newCursor builds TrackedCursor objects; query() runs a
 * table query either through it or through the database's default factory.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * Creates {@link TrackedCursor} instances so that open cursors can be traced.
 */
public final class TrackingCursorFactory implements SQLiteDatabase.CursorFactory {
	private static final TrackingCursorFactory FACTORY = new TrackingCursorFactory();

	public static Cursor query(boolean distinct, SQLiteDatabase db, String table, String[] columns, String selection,
				String[] selectionArgs, String orderBy) {
		// Only when distinct is true does the query go through the tracking factory, and that call
		// passes false for distinct; otherwise a plain db.query runs, and its cursor is not
		// tracked.
		if (distinct) {
			return db.queryWithFactory(FACTORY, false, table, columns, selection, selectionArgs, null, null, orderBy, null);			
		} else {
			return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
		}
	}

	@Override public final Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
			String editTable, SQLiteQuery query) {
		return new TrackedCursor(db, masterQuery, editTable, query);	}
}
