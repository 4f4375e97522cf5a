package com.evernote.client.dao;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.network.TaggedLogger;
import com.evernote.client.sync.engine.CreateSource;
import com.evernote.client.sync.engine.ExpungeSource;
import com.evernote.client.sync.engine.SyncEntityState;
import com.evernote.client.sync.engine.UpdateSource;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

/**
 * DataSources expose data that share a number of common methods.
 */
public abstract class NoteDao
{
	/**
	 * Entity arguments are typed as Object, and each subclass casts them to its own entity type.
	 * SwitchingNoteDao, for example, casts to Note, so a mismatched argument fails only at runtime
	 * with ClassCastException.
	 */
	private static final TaggedLogger log =
			new TaggedLogger(NoteDao.class);
	
	//
	// capabilities
	//

	/**
	 * Converts the data source to one that can synchronize.
	 *
	 * @return The SyncSource interface, otherwise null.
	 */
	public final SyncSource asSyncSource()
	{
		// Capabilities come from the interfaces a subclass implements, not from a flag.
		// Implementing SyncSource is enough to enable synchronization, and a null result means the
		// subclass does not implement it.
		return (this instanceof SyncSource ? (SyncSource)this : null);
	}

	/**
	 * Converts the data source to one that can look up content.
	 *
	 * @return The ContentLookup interface, otherwise null.
	 */
	public final ContentLookup asContentLookup()
	{
		// Same pattern for lookup: callers must handle null for DAOs that do not implement
		// ContentLookup.
		return (this instanceof ContentLookup ? (ContentLookup)this : null);
	}

	//
	// retrieving
	//

	/**
	 * Gets the name of the content handled by the data source.
	 *
	 * @return The name of the content handled by the DataSource.
	 */
	public abstract String getContentType();

	/**
	 * Checks content by GUID.
	 *
	 * @param guid A GUID.
	 * @return True if the content exists, otherwise false.
	 * @throws MediaStateException Thrown when the underlying storage
	 *         cannot be read sufficiently to make a determination.
	 * @throws EntityFailureException Thrown when the operation fails.
	 */
	public abstract boolean exists(String guid)
		throws MediaStateException, EntityFailureException;

	//
	// content updates
	//

	/**
	 * Applies an update to local content.
	 *
	 * @param content The data to apply
	 * @throws MediaStateException
	 * @throws EntityFailureException
	 * @throws java.sql.SQLException
	 */
	public abstract void applyUpdate(Object content, String hash)
		throws MediaStateException, EntityFailureException,
		java.sql.SQLException;

	/**
	 * @param localGuid The local GUID
	 * @param content The content
	 * @return The status.
	 * @throws MediaStateException
	 */
	public abstract boolean tryMerge(String localGuid,
			SyncEntityState content)
		throws MediaStateException;

	/**
	 * @param content The state of the conflicting content
	 * @throws EntityFailureException Thrown when the edit could not be
	 *         applied as expected.
	 */
	public abstract void resolveConflict(Object content)
		throws EntityFailureException, IOException,
		NoSuchAlgorithmException, java.sql.SQLException;

	/**
	 * @param content
	 * @throws EntityFailureException Thrown when the creation fails.
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws java.sql.SQLException
	 */
	public abstract void create(Object content)
		throws EntityFailureException, IOException,
		NoSuchAlgorithmException, java.sql.SQLException;

	/**
	 * Gets the update sequence number of the object.
	 */
	public abstract int getUpdateSequenceNum(Object sdata);

	/**
	 * Gets the GUID of the object.
	 *
	 * @param  sdata The local storage object
	 */
	public abstract String getGuid(Object sdata);

	/**
	 * Determines whether the object is expunged.
	 *
	 * @param sdata the local storage object.
	 */
	public abstract boolean isExpunged(Object sdata)
		throws java.sql.SQLException;

	/**
	 * Creates the iterator used during expunge synchronization.
	 *
	 * @return A ExpungeSource.
	 */
	public abstract ExpungeSource newExpungeIterator();

	/**
	 * Creates an UpdateSource for iterating over entities needing updates.
	 *
	 * @return A UpdateSource.
	 * @throws MediaStateException Thrown when the underlying storage
	 *         cannot be accessed.
	 * @throws ParserConfigurationException
	 * @throws XPathExpressionException
	 */
	public abstract UpdateSource newUpdateIterator()
		throws MediaStateException, ParserConfigurationException, XPathExpressionException;

	/**
	 * Creates a CreateSource for iterating over entities needing creation.
	 *
	 * @return A CreateSource.
	 * @throws MediaStateException Thrown when the underlying storage
	 *         cannot be accessed.
	 * @throws ParserConfigurationException
	 * @throws XPathExpressionException
	 */
	public abstract CreateSource newCreateIterator()
		throws MediaStateException, ParserConfigurationException, XPathExpressionException;
}
