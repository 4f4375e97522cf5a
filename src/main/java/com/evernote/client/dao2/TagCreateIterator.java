/*
 * Uploads locally created tags one at a time. load() advances the cursor and reads that row into a
 * new ClientTag kept in nextTag, returning null once rows run out. create() must follow a non-null
 * load(). It marks the local row CLEANING in its own transaction, sends the tag with createTag,
 * and then stores the usn and guid the server returns on that local row. nextTag is cleared
 * afterwards whether or not the upload succeeded.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.api.type.Tag;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.sync.engine.CursorUtils;

public final class TagCreateIterator extends UploadCreateIterator {
	private Tag nextTag;
    private TagDao store;
	
	@Override public final Object load() throws MediaStateException {return prepareNext();}
	@Override public final long lastUsn() {return 0;}
	@Override public final Object create(NoteStoreClient store) throws MediaStateException, EntityFailureException {return createOnServer(store);}
	
	// Constructor.
	public TagCreateIterator(Cursor cursor, TagDao store) {
		super("Tag", cursor);
		nextTag = null;
		this.store = null;
		DebugLog.log("Create constructor called, #rows(%d)", (cursor == null ? 0 : cursor.getCount()));
		this.store = store;
	}
	
	private Tag prepareNext() throws MediaStateException {
		Tag ret = null;
		if (CursorUtils.moveNext(cursor)) {
			nextTag = new ClientTag();
			store.readEntity(nextTag, cursor);
			ret = nextTag;
			DebugLog.log("Create.next() has tag: %s", nextTag);
		}
		// else leave at null
		return ret;
	}
	
	private Tag createOnServer(NoteStoreClient noteStore) throws MediaStateException, EntityFailureException {
		Tag ret = null;
		if (nextTag == null) {
			throw new IllegalStateException("No 'next' Tag for create");
		}
		
		DebugLog.log("Create.create called");
		SQLiteDatabase db = store.getWritableDatabase();
		try {
			long tagLocalId = -1;
			// The CLEANING state is committed before the network call, so the row already carries
			// it while the server request runs.
			db.beginTransaction();
            try {
                // The local id comes from the cursor's current row, which is the row the last
                // load() read into nextTag.
                tagLocalId = TagDao.getId(cursor);
                store.setDirtyById(db, "tags", tagLocalId, DirtyState.CLEANING);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

			// Now do create operation

			ret = noteStore.createTag(nextTag);
			DebugLog.log("Create.create on server completed, tagid(%d) tag(%s)", tagLocalId, ret);
			store.updateSyncState(db, tagLocalId, ret.getUpdateSequenceNum(), ret.getGuid());	
		} finally {
			// Because this runs even on failure, a second create() without a new load() throws
			// IllegalStateException.
			nextTag = null;
		}

		return ret;		
	}
}
