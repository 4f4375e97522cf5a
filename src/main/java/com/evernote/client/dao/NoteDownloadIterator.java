package com.evernote.client.dao;

import android.util.Log;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.engine.SyncState;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Iterates over the sync states of several sources in turn.
 */
public final class NoteDownloadIterator
		extends ChainedSyncIterator
		implements SyncState
{

	/**
	 * @param source
	 * @return
	 * @throws MediaStateException
	 */
	@Override
	protected final com.evernote.client.sync.engine.SyncSource openChild(Object source)
			throws MediaStateException
	{
		// Sources here come from syncList, so each one is a SyncSource. The SyncState returned by
		// getSyncDao serves as the child iterator.
		return (unwrapSyncDao((SyncSource) source));
	}

	/**
	 * @return
	 * @throws MediaStateException
	 */
	@Override
	public final String describe()
			throws MediaStateException, EntityFailureException, ParserConfigurationException, XPathExpressionException
	{
		// Each element a child yields is taken to be a GUID string; any other type throws
		// ClassCastException.
		return ((String) super.load());
	}

	/**
	 * @param sources
	 */
	public NoteDownloadIterator(List sources)
	{
		super(sources);
	}

	/**
	 * Passes the download request to the current iterator.
	 *
	 * @param sess
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws java.sql.SQLException
	 * @throws SAXException
	 */
	@Override
	public final void restore(NoteStoreClient sess)
		throws EntityFailureException, IOException, NoSuchAlgorithmException,
		java.sql.SQLException, ParserConfigurationException, XPathExpressionException, SAXException
	{
		// download acts on the child that produced the last GUID. Call it only after describe
		// returned non-null; before the first GUID, after exhaustion or after close() it throws.
		if (current == null) {
			throw (new IllegalStateException("No 'current' iterator for download"));
		}

		if (Log.isLoggable("SwNoteDaoDwnCntIter", Log.DEBUG)) {
			String dbgStr = "Passing along download request to class " +
					((SyncState)current).getClass().getName();
		}

		((SyncState)current).restore(sess);
	}

	/**
	 * @param source
	 * @return
	 * @throws MediaStateException
	 */
	private static SyncState unwrapSyncDao(SyncSource source)
			throws MediaStateException
	{
		return (source.getSyncDao());
	}
}
