package com.evernote.client.dao;

import com.evernote.common.types.Note;
import com.evernote.client.dao.storage.StorageUnavailableException;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.engine.CreateSource;
import com.evernote.client.sync.engine.SyncIterator;
import com.evernote.service.ServiceException;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

/**
 * Iterates over the create sources of several DAOs in turn.
 */
public final class NoteCreateIterator extends ChainedSyncIterator implements CreateSource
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
		// Each source is a NoteDao from daoList, and its create source becomes the current child.
		return (getCreateIterator((NoteDao)source));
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
	public final Object create(NoteStoreClient sess)
		throws StorageUnavailableException, EntityFailureException,
		ServiceException, java.sql.SQLException
	{
		return (createNote(sess));
	}

	/**
	 * @param sources
	 */
	public NoteCreateIterator(List sources)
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
	private Note createNote(NoteStoreClient sess)
			throws StorageUnavailableException, EntityFailureException,
			ServiceException, java.sql.SQLException
	{
		// Delegates to the child that produced the last item from next(). Before the first item,
		// after exhaustion or after close(), this throws IllegalStateException.
		if (current == null) {
			throw (new IllegalStateException("No entity for create"));
		}
		// The child's result is cast to Note, so a child returning any other type throws
		// ClassCastException.
		return ((Note)((CreateSource)current).create(sess));
	}

	@Override
	public final long getEntryCount()
	{
		if (current == null) {
			throw (new IllegalStateException("No entity for create"));
		}

		// The count comes from the current child alone, not from the sum over all DAOs.
		return (((CreateSource)current).getEntryCount());
	}

	/**
	 * @param dao
	 * @return
	 * @throws StorageUnavailableException
	 */
	private static CreateSource getCreateIterator(NoteDao dao)
			throws StorageUnavailableException, ParserConfigurationException, XPathExpressionException
	{
		return (dao.newCreateIterator());
	}
}
