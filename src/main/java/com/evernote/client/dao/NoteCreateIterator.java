package com.evernote.client.dao;

import com.evernote.api.type.Note;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.engine.CreateSource;
import com.evernote.thrift.EvernoteServiceException;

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
	 * @throws MediaStateException
	 */
	@Override
	protected final com.evernote.client.sync.engine.SyncSource openChild(Object source)
		throws MediaStateException, ParserConfigurationException, XPathExpressionException
	{
		// Each source is a NoteDao from daoList, and its create source becomes the current child.
		return (getCreateIterator((NoteDao)source));
	}

	/**
	 * @param sess
	 * @return
	 * @throws MediaStateException
	 * @throws EntityFailureException
	 * @throws EvernoteServiceException
	 * @throws java.sql.SQLException
	 */
	@Override
	public final Object create(NoteStoreClient sess)
		throws MediaStateException, EntityFailureException,
		EvernoteServiceException, java.sql.SQLException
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
	 * @throws MediaStateException
	 * @throws EntityFailureException
	 * @throws EvernoteServiceException
	 * @throws java.sql.SQLException
	 */
	private Note createNote(NoteStoreClient sess)
			throws MediaStateException, EntityFailureException,
			EvernoteServiceException, java.sql.SQLException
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
	public final long lastUsn()
	{
		if (current == null) {
			throw (new IllegalStateException("No entity for create"));
		}

		// The count comes from the current child alone, not from the sum over all DAOs.
		return (((CreateSource)current).lastUsn());
	}

	/**
	 * @param dao
	 * @return
	 * @throws MediaStateException
	 */
	private static CreateSource getCreateIterator(NoteDao dao)
			throws MediaStateException, ParserConfigurationException, XPathExpressionException
	{
		return (dao.newCreateIterator());
	}
}
