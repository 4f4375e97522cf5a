/*
 * Routes note operations to a per-note DAO chosen by the note's content_class. The content class
 * is read from the notes table of the sync database, and getDao, inherited from SwitchingNoteDao,
 * maps it to a DAO. exists and deleteByGuid follow that lookup-then-delegate path. tryMerge goes
 * straight to the Android NoteDao. getPosition and getHash read the USN and content hash from a
 * Note, treating null as empty.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.api.type.Note;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao.PrefixHandler;
import com.evernote.client.dao.SwitchingNoteDao;
import com.evernote.client.dao.SyncSource;
import com.evernote.client.sync.engine.SyncEntityState;
import com.evernote.client.sync.engine.SyncState;

import java.util.List;
import java.util.Map;

public final class NoteSwitchingDao
		extends SwitchingNoteDao
		implements SyncSource {

    private static final String[] CONTENT_CLASS_PROJECTION =
        new String[] { "content_class" };

	private AndroidClientDao database;
	private NoteDao androidNoteDao;

	public NoteSwitchingDao(
			AndroidClientDao database,
			NoteDao androidNoteDao,
			final PrefixHandler prefixHandler,
			List readOnlyPrefixHandlers,
			Map daoMap) {
		
		super(prefixHandler, readOnlyPrefixHandlers, daoMap);

		// Only androidNoteDao is checked, because tryMerge always delegates to it.
		if (androidNoteDao == null) {
			throw new IllegalArgumentException("Require androidNoteDao");
		}
		
		this.database = database;
		this.androidNoteDao = androidNoteDao;
	}


	public final NoteDao getAndroidNoteDao() {
		return this.androidNoteDao;
	}


	/**
	 * A missing note yields false.
	 */
	@Override
	public final boolean tryMerge(String guid, SyncEntityState state) {
		boolean ret = false;
		if (this.androidNoteDao == null) {
			throw new IllegalStateException("No android-note-dao in switching dao");
		}
		ret = this.androidNoteDao.tryMerge(guid, state);
		return ret;
	}


	/**
	 * A missing note row, or a content class with no DAO, gives false. MediaStateException
	 * still propagates.
	 */
	@Override
	public final boolean exists(String guid) throws MediaStateException {
		// A note with no row throws EntityFailureException from getContentClass, which is caught
		// here and reported as false.
		String contentClass;
		com.evernote.client.dao.NoteDao dao = null;
		try {
			contentClass = getContentClass(guid);
			dao = getDao(contentClass);
			return dao != null ?
					dao.exists(guid) : false;
		}
		catch (EntityFailureException e) {
			// eat exceptions here, we'll just say it doesn't exist.
			return false;
		}
	}


	private static int toUsn(Note note) {
		// A null note gives USN 0.
		return null == note ? 0 : note.getUpdateSequenceNum();
	}


	@Override
	public final int getPosition(Object entity) {
		return toUsn((Note)entity);
	}


	private static byte[] guidOf(Note note) {
		// Returns the note's content hash, or null for a null note.
		return null == note ? null : note.getContentHash();
	}


	@Override
	public final byte[] getHash(Object entity) {
		return guidOf((Note)entity);
	}


	@Override
	public final void deleteByGuid(String guid)
			throws MediaStateException, EntityFailureException {

		String contentClass = getContentClass(guid);
        com.evernote.client.dao.NoteDao dao = getDao(contentClass);
        // Deletes only through a DAO that is a SyncSource. With no DAO, or one that is not a
        // SyncSource, nothing is deleted and no error is raised; a missing note row still throws
        // EntityFailureException from getContentClass.
        if (dao != null && dao instanceof SyncSource) {
            ((SyncSource)dao).deleteByGuid(guid);
        }
	}

	@Override
	public final SyncState getSyncDao() {
	    // Each call returns a new download iterator from the superclass rather than a shared one.
	    return this.newDownloadIterator();
	}
	
	/**
	 * @param guid Note GUID.
	 * 
	 * @return Content class for the note.
	 */
	private String getContentClass(String guid) throws EntityFailureException {
        // Queries the sync database directly instead of going through a NoteDao. A row whose
        // content_class is NULL returns null, which then picks the DAO that getDao maps to null.
        // When no row has the guid, the method throws EntityFailureException.
        Cursor queryCursor = null;
        SQLiteDatabase db = database.getSyncDb();
	    try {
	        queryCursor = db.query(
	            "notes",
                NoteSwitchingDao.CONTENT_CLASS_PROJECTION,
                "guid=?",
                new String[] { guid },
                null, null, null);
	        final int contentClassIx =
                queryCursor.getColumnIndexOrThrow(
                    "content_class");
            if (null != queryCursor && queryCursor.moveToFirst()) {
                return queryCursor.isNull(contentClassIx) ?
                        null : queryCursor.getString(contentClassIx);
            }
        }
	    finally {
	        if (null != queryCursor) {
	            queryCursor.close();
	        }
	    }
	    throw new EntityFailureException("Note.guid ", guid);
	}
}
