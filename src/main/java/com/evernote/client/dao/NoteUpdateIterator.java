package com.evernote.client.dao;

import com.evernote.client.dao.storage.StorageUnavailableException;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.engine.SyncIterator;
import com.evernote.client.sync.engine.UpdateSource;
import com.evernote.service.ServiceException;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

/**
 * Iterates over the update sources of several DAOs in turn.
 */
public final class NoteUpdateIterator extends ChainedSyncIterator implements UpdateSource
{
	/**
	 * @param source
	 * @return
	 * @throws StorageUnavailableException
	 */
	@Override
	protected final SyncIterator openChild(Object source)
		throws StorageUnavailableException, ParserConfigurationException, XPathExpressionException
	{
		// Each source is a NoteDao from daoList, and its update source becomes the current child.
		return (getUpdateIterator((NoteDao)source));
	}

	/**
	 * @param sources
	 */
	public NoteUpdateIterator(List sources)
	{
		super(sources);
	}

	/**
	 * @param sess
	 * @return
	 * @throws StorageUnavailableException
	 * @throws EntityFailureException
	 * @throws ServiceException
	 * @throws java.sql.SQLException
	 */
	@Override
	public final int update(NoteStoreClient sess)
		throws StorageUnavailableException, EntityFailureException,
		ServiceException, java.sql.SQLException
	{
		// Delegates to the child that produced the last item from next(). Before the first item,
		// after exhaustion or after close(), this throws.
		if (current == null) {
			throw (new IllegalStateException("No entity for update"));
		}

		return (((UpdateSource)current).update(sess));
	}

	@Override
	public final long getEntryCount()
	{
		if (current == null) {
			throw (new IllegalStateException("No entity for update"));
		}

		// The count comes from the current child alone, not from the total across all DAOs.
		return (((UpdateSource)current).getEntryCount());
	}

	/**
	 * @param dao
	 * @return
	 * @throws StorageUnavailableException
	 */
	private static UpdateSource getUpdateIterator(NoteDao dao)
			throws StorageUnavailableException, ParserConfigurationException, XPathExpressionException
	{
		return (dao.newUpdateIterator());
	}
}
