/*
 * Walks the expunge sources of a list of NoteDao objects in turn through ChainedSyncIterator.
 * describe returns the next string from the current child and moves on to the next DAO when one
 * runs dry. expunge then acts on whichever child produced that string, so call describe before
 * expunge.
 */
package com.evernote.client.dao;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.engine.ExpungeSource;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

/**
 * Iterates over the expunge sources of several DAOs in turn.
 */
public final class NoteExpungeIterator extends ChainedSyncIterator implements ExpungeSource
{
	/**
	 * @param source
	 * @return
	 */
	@Override
	protected final com.evernote.client.sync.engine.SyncSource openChild(Object source)
	{
		return (getExpungeIterator((NoteDao)source));
	}

	/**
	 * @return
	 * @throws MediaStateException
	 */
	@Override
	public final String describe()
			throws MediaStateException,EntityFailureException,ParserConfigurationException,XPathExpressionException
	{
		return ((String)super.load());
	}

	/**
	 * @param sources
	 */
	public NoteExpungeIterator(List sources)
	{
		super(sources);
	}

	/**
	 * @param sess
	 * @return
	 */
	@Override
	public final int expunge(NoteStoreClient sess)
	{
		// current is null before the first describe, after the sources are exhausted and after
		// reset, so expunge throws then instead of delegating.
		if (current == null) {
			throw (new IllegalStateException("No entity for expunge"));
		}

		return (((ExpungeSource)current).expunge(sess));
	}

	/**
	 * @param dao
	 * @return
	 */
	private static ExpungeSource getExpungeIterator(NoteDao dao)
	{
		return (dao.newExpungeIterator());
	}
}
