package com.evernote.client.dao;

import android.util.Log;

import com.evernote.client.dao.storage.StorageUnavailableException;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.engine.SyncIterator;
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
	 * @throws StorageUnavailableException
	 */
	@Override
	protected final SyncIterator openChild(Object source)
			throws StorageUnavailableException
	{
		// Sources here come from syncList, so each one is a SyncSource. The SyncState returned by
		// getSyncDao serves as the child iterator.
		return (unwrapSyncDao((SyncSource) source));
	}

	/**
	 * @return
	 * @throws StorageUnavailableException
	 */
	@Override
	public final String getNextGuid()
			throws StorageUnavailableException, EntityFailureException, ParserConfigurationException, XPathExpressionException
	{
		// Each element a child yields is taken to be a GUID string; any other type throws
		// ClassCastException.
		return ((String) super.next());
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
	public final void download(NoteStoreClient sess)
		throws EntityFailureException, IOException, NoSuchAlgorithmException,
		java.sql.SQLException, ParserConfigurationException, XPathExpressionException, SAXException
	{
		// download acts on the child that produced the last GUID. Call it only after getNextGuid
		// returned non-null; before the first GUID, after exhaustion or after close() it throws.
		if (current == null) {
			throw (new IllegalStateException("No 'current' iterator for download"));
		}

		if (Log.isLoggable("SwNoteDaoDwnCntIter", Log.DEBUG)) {
			String dbgStr = "Passing along download request to class " +
					((SyncState)current).getClass().getName();
		}

		((SyncState)current).download(sess);
	}

	/**
	 * @param source
	 * @return
	 * @throws StorageUnavailableException
	 */
	private static SyncState unwrapSyncDao(SyncSource source)
			throws StorageUnavailableException
	{
		return (source.getSyncDao());
	}
}
