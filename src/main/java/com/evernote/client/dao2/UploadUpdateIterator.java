/*
 * Base for update-upload sources that holds the row cursor and a label; reset() closes the cursor
 * only if it is still open.
 */
package com.evernote.client.dao2;

import android.database.Cursor;

import com.evernote.client.sync.engine.UpdateSource;

abstract class UploadUpdateIterator implements UpdateSource {
	protected Cursor cursor;
	protected String tag;
	
	// Constructor
	protected UploadUpdateIterator(String tag, Cursor cursor)  {
		this.cursor = cursor;
		this.tag = tag;
	}
	
	@Override
    public void reset() {
        if (!cursor.isClosed()) {
        	cursor.close();
        }
    }
}
