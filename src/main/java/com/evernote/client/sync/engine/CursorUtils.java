/*
 * Helper for stepping a Cursor row by row, treating a null cursor as exhausted.
 */
package com.evernote.client.sync.engine;

import android.database.Cursor;

public final class CursorUtils {

	public static boolean moveNext(Cursor c) {
		return (c != null) && (c.isBeforeFirst() ? c.moveToFirst() : c.moveToNext());
	}
}
