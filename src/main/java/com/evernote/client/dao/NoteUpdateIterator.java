/*
 * Chains the update sources of a list of NoteDao objects. The inherited load advances through
 * them, asking each DAO for a fresh UpdateSource via newUpdateIterator. update and lastUsn
 * delegate to the child that yielded the latest object, so call load first; both methods read the
 * same current child.
 */
package com.evernote.client.dao;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.engine.UpdateSource;
import com.evernote.thrift.EvernoteServiceException;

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
	 * @throws MediaStateException
	 */
	@Override
	protected final com.evernote.client.sync.engine.SyncSource openChild(Object source)
		throws MediaStateException, ParserConfigurationException, XPathExpressionException
	{
		// Each list element must be a NoteDao; any other type throws ClassCastException here when
		// advance reaches it.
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
	 * @throws MediaStateException
	 * @throws EntityFailureException
	 * @throws EvernoteServiceException
	 * @throws java.sql.SQLException
	 */
	@Override
	public final int update(NoteStoreClient sess)
		throws MediaStateException, EntityFailureException,
		EvernoteServiceException, java.sql.SQLException
	{
		// current is null before the first load, after exhaustion and after reset, so update
		// throws then instead of delegating.
		if (current == null) {
			throw (new IllegalStateException("No entity for update"));
		}

		return (((UpdateSource)current).update(sess));
	}

	@Override
	public final long lastUsn()
	{
		if (current == null) {
			throw (new IllegalStateException("No entity for update"));
		}

		// The value comes from the current child alone, so it changes as the chain moves from one
		// DAO to the next.
		return (((UpdateSource)current).lastUsn());
	}

	/**
	 * @param dao
	 * @return
	 * @throws MediaStateException
	 */
	private static UpdateSource getUpdateIterator(NoteDao dao)
			throws MediaStateException, ParserConfigurationException, XPathExpressionException
	{
		return (dao.newUpdateIterator());
	}
}
