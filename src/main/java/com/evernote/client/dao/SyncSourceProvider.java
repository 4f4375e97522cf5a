package com.evernote.client.dao;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.sync.engine.SyncState;

/**
 * Provides access to a SyncState.
 */
public interface SyncSourceProvider
{
	/**
	 * Obtains a SyncState object.
	 */
	public SyncState getSyncDao()
		throws MediaStateException;
}
