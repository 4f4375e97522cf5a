package com.evernote.client.dao;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.LoginInfo;

/**
 * Base class for data sources bound to a session.
 */
public abstract class BaseDataSource
{

	//
	// session info related to this data source
	//

	protected LoginInfo session = null;

	final public LoginInfo getSession() {
		return session;
	}


	/**
	 * Starts the data source.
	 *
	 * @throws MediaStateException Thrown when an underlying storage
	 *         resource cannot be accessed or written.
	 */
	public abstract void start() throws MediaStateException;

	/**
	 * Does nothing by default.
	 */
	public void reset() {

	}

	/**
	 * Updates the progress.
	 *
	 * @param position  The current absolute position in synchronization.
	 * @param total The total size of synchronization.
	 * @throws MediaStateException Thrown when an underlying storage
	 *         resource cannot be accessed or written.
	 */
	public abstract void updateProgress(int position, long total)
		throws MediaStateException;

	/**
	 * Flushes pending state.
	 *
	 * @throws MediaStateException Thrown when an underlying storage
	 *         resource cannot be accessed or written.
	 */
	public abstract void flush() throws MediaStateException;


	/**
	 * Finishes with connection.
	 */
	public abstract void finish();

	//
	// synchronization
	//

	/**
	 * Gets the last synchronization time.
	 *
	 * @return The last synchronization date.
	 * @throws MediaStateException Thrown when an underlying storage
	 *         resource cannot be accessed or written.
	 */
	public abstract long getLastTimestamp()
		throws MediaStateException;

	//
	// note data
	//

	/**
	 * @return The number of items in this data source
	 * @throws MediaStateException
	 */
	public abstract int getCount()
			throws MediaStateException;

	//
	// access
	//

	public NoteDao getNoteDao() {
		// Every DAO accessor returns null unless a subclass overrides it, so callers must check
		// the result before using it.
		return null;
	}

	public NoteDao getLinkedNoteDao() {
		return null;
	}

	public NoteDao getResourceDao() {
		return null;
	}

	public NoteDao getTagDao() {
		return null;
	}

	public NoteDao getNotebookDao() {
		return null;
	}

	public NoteDao getSavedSearchDao() {
		return null;
	}

	/**
	 * Also null by default; a data source that takes no part in synchronization can leave this
	 * unoverridden.
	 */
	public SyncSourceProvider getSyncSourceProvider() {
		return null;
	}

	/**
	 * Only subclasses can construct a data source; the session is stored exactly as passed, with
	 * no null check.
	 */
	protected BaseDataSource(LoginInfo session) {
		this.session = session;
	}
}
