/*
 * Walks the synced notes (usn above zero) that have no thumbnail row, or whose thumbnail usn
 * differs from the note's, and saves a thumbnail for each through the ThumbnailCache. The
 * constructor runs the query and keeps its cursor open. describe(), which load() also returns,
 * advances that cursor and returns the next guid, or null when the rows run out. restore() then
 * reads id, guid and usn from the same row and hands them to saveThumbnail. reset() closes the
 * cursor, so it belongs at the end of the walk.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.sync.engine.CursorUtils;
import com.evernote.client.sync.engine.SyncState;

import java.io.File;
import java.io.IOException;

/*
 * Iterates the notes whose thumbnail is missing or out of date and
 * downloads their content.
 */
public final class NoteContentIterator implements SyncState {
	protected ThumbnailCache store;
    protected SQLiteDatabase database;
	protected File dataDir;
	protected int guidIndex; 
	protected int usnIndex;
	protected int idIndex;
	
	@Override public final Object load() {return describe();}
	
	protected Cursor cursor;
	
	protected int count;
	
	
	protected static volatile int logLevel = Log.DEBUG;
	private static void log(String f, Object ... varargs) {if (logLevel <= Log.DEBUG) String.format(f, varargs);}

	@Override
	public final String describe() {
		// Moving the cursor here is the only place the iteration advances; a null result means no
		// rows remain.
		return (!CursorUtils.moveNext(cursor)) ? null : cursor.getString(guidIndex);
	}
	
	// Constructor.
	public NoteContentIterator(ThumbnailCache store) throws MediaStateException {
		log("Constructor starting");
		this.store = store;
		AndroidClientDao session = this.store.getSession();
		database = session.getWritableDb();
		Cursor cursor = null;
		try {
			cursor = queryNotesNeedingContent();			
			// Indexes are looked up once and reused for every row; a missing guid or _id column
			// aborts construction.
			guidIndex = cursor.getColumnIndex("guid");
			usnIndex = cursor.getColumnIndex("usn");
			idIndex = cursor.getColumnIndex("_id");
			if (guidIndex < 0 || idIndex < 0) {
				throw new IllegalStateException(String.format("Require GUID(%d) and ID(%d)", guidIndex, idIndex, usnIndex));
			}
			LoginInfo info = session.getSession();
			if (info == null || TextUtils.isEmpty(info.getDataDir())) {
				throw new IllegalArgumentException("Require data-dir in loginInfo");
			}
			dataDir = new File(info.getDataDir());
			log("Constructor: data-dir(%s)", dataDir.getPath());
			
			count = (cursor != null) ? cursor.getCount() : 0;
			log("Constructor: plan to download %d items", count);
			this.cursor = cursor;  // this isn't closed, but instead is closed at the time the iterator is itself closed
			// Clearing the local keeps the finally block from closing the cursor the field now
			// owns; if anything above throws first, the local is still set and the cursor is
			// closed there.
			cursor = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Example: a note at usn 7 whose thumbnail is at usn 5 is selected, as is a note at usn 7 with
	 * no thumbnail row; a note at usn 0 never is.
	 */
	private Cursor queryNotesNeedingContent() {
		// this sql indicates that there are either no thumbnails or the thumbnail is out of date.
		String sql = "SELECT notes._id, notes.guid, notes.usn FROM notes"
			+ " LEFT OUTER JOIN thumbnails ON thumbnails.note_id=notes._id"
			+ " WHERE notes.usn > 0"
			+ " AND (thumbnails.usn IS NULL OR thumbnails.usn != notes.usn)";
		return database.rawQuery(sql, null);
	}
	
	/**
	 * Reads the row that describe() last moved to. Call it only after describe() returned
	 * non-null.
	 */
	@Override
	public final void restore(NoteStoreClient noteStore) throws EntityFailureException, IOException {
		String guid = cursor.getString(guidIndex);
		long localId = cursor.getLong(idIndex);
		int usn = cursor.getInt(usnIndex);
		
		if (Log.isLoggable("NoteContentDwnldIter", Log.DEBUG)) 
			String.format("Downloading note content, id(%d) guid(%s) usn(%s)", localId, guid, usn);
		store.saveThumbnail(noteStore, database, localId, usn, guid);
	}
	
	@Override public final void reset() {
		// Setting the field to null makes a second reset() call a no-op.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}
}
