/*
 * Base for create-upload sources that holds the row cursor and a label; reset() closes the cursor,
 * logging each step.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.util.Log;

import com.evernote.client.sync.engine.CreateSource;

abstract class UploadCreateIterator implements CreateSource {
	protected Cursor cursor;
	protected String tag;
	
	// Constructor
	protected UploadCreateIterator(String tag, Cursor cursor)  {
		this.cursor = cursor;
		this.tag = tag;
	}

	@Override
	public void reset() {
		Log.i("UploadCreateIter", "close() called for UploadCreateIterator");
		// The isClosed check lets reset() run more than once; the cursor must not be null.
		if (!cursor.isClosed()) {
			Log.i("UploadCreateIter", "close() is actually going to be called...");
			cursor.close();
		}
	}
}
