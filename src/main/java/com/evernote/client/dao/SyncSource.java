package com.evernote.client.dao;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.sync.engine.SyncState;

/**
 * Data sources that take part in synchronization.
 */
public interface SyncSource
{
	//
	// sync helpers
	//

	/**
	 * Gets the hash of the given object as a byte array.
	 */
	public byte[] getHash(Object sdata);

	/**
	 * Deletes the SyncSource object having the specified GUID.
	 *
	 * @param guid A GUID.
	 * @throws MediaStateException Thrown when an underlying storage
	 *         resource cannot be accessed or written.
	 * @throws EntityFailureException Thrown when the operation fails.
	 */
	public void deleteByGuid(String guid)
		throws MediaStateException, EntityFailureException;

	/**
	 * Gets the SyncState of this source.
	 *
	 * @return The object implementing SyncState.
	 * @throws MediaStateException Thrown when the underlying
	 *         storage cannot be accessed.
	 */
	public SyncState getSyncDao()
		throws MediaStateException;

	/**
	 * Gets the position of the given entity.
	 */
	public int getPosition(Object sdata);
}
