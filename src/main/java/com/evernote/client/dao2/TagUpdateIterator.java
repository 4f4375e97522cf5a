/*
 * Uploads locally modified tags through one load()/update() pair per tag. load() moves the cursor
 * and fills a new ClientTag through readEntityFromCursor, using the writable database. update()
 * requires that tag. It marks the tag's row CLEANING in a short transaction, sends the tag with
 * updateTag, and records the usn the server returns. Unlike the create path, it passes null as the
 * guid to updateSyncState.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.api.type.Tag;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.sync.engine.CursorUtils;

public final class TagUpdateIterator extends UploadUpdateIterator {
	private Tag nextTag;
    private TagDao store;

	@Override public final Object load() throws MediaStateException {return prepareNext();}
	@Override public final long lastUsn() {return 0;}
	
	// Constructor.
	public TagUpdateIterator(Cursor cursor, TagDao store) {
		super("Tag", cursor);
		nextTag = null;
		this.store = null;
		DebugLog.log("Update constructor called, #rows(%d)", (cursor == null ? 0 : cursor.getCount()));
		this.store = store;
	}
	
	private Tag prepareNext() throws MediaStateException {
		Tag ret = null;
		if (CursorUtils.moveNext(cursor)) {
			nextTag = new ClientTag();
			store.readEntityFromCursor(store.getWritableDatabase(), nextTag, cursor);
			ret = nextTag;
			DebugLog.log("Update.next() has tag: %s", nextTag);
		}
		// else leave at null
		return ret;
	}

	@Override
	public final int update(NoteStoreClient noteStore) throws MediaStateException,
			EntityFailureException {
		int ret = -1;
		if (nextTag == null) {
			Log.w("TagDao", "No 'next' tag for update");
			throw new IllegalStateException("No 'next' tag for update");
		}
		
		DebugLog.log("Update.update called");
		SQLiteDatabase db = store.getWritableDatabase();
		
		try {
			long tagLocalId = -1;
			// The dirty state is committed on its own before the server call, so the row reads as
			// CLEANING while the upload is in flight.
			db.beginTransaction();
            try {
                // This uses the cursor's current row, which is the same row load() just read.
                tagLocalId = TagDao.getId(cursor);
                store.setDirtyById(db, "tags", tagLocalId, DirtyState.CLEANING);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();				
            }
			
			DebugLog.log("Update.update about to update tag(%d) on server", tagLocalId);
			ret = noteStore.updateTag(nextTag);				
			
			DebugLog.log("Update.update on server completed, tag(%d) guid(%s) usn(%d)", tagLocalId, nextTag.getGuid(), ret);
			store.updateSyncState(db, tagLocalId, ret, null);
		} finally {
			// Reset in finally, so each update() consumes the tag from exactly one load(), even
			// when the server call throws.
			nextTag = null;
		}
		
		return ret;
	}
}
