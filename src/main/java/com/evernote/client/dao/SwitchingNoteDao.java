/*
 * Routes note sync operations to NoteDao objects keyed by content class. A note goes to the DAO
 * mapped under its exact content class, and a note without one goes to fallbackDao. When no DAO is
 * found, create, update and conflict calls do nothing and isExpunged reports true. The constructor
 * checks the prefixes and map, then builds an identity-deduplicated DAO list for the expunge,
 * update and create iterators, plus their SyncSource views for the download iterator. getDao tells
 * the PrefixHandler about each unmapped but supported content class once.
 */
package com.evernote.client.dao;

import android.util.Log;

import com.evernote.api.type.NoteAttributes;
import com.evernote.api.type.Note;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.sync.engine.CreateSource;
import com.evernote.client.sync.engine.ExpungeSource;
import com.evernote.client.sync.engine.UpdateSource;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dispatches note operations to the DAO registered for the note's
 * content class.
 */
public abstract class SwitchingNoteDao extends NoteDao
{
	/**
	 * Prefixes a content class must start with; the constructor requires a non-empty list with no
	 * null or empty entries.
	 */
	private List supportedPrefixes = null;
	private NoteDao fallbackDao = null;
	/**
	 * Maps a whole content class to its NoteDao; getDao matches keys with equals on the full
	 * class, not by prefix.
	 */
	private Map daoByPrefix = null;
	/**
	 * Each distinct DAO from daoByPrefix once, in the map's iteration order; every iterator built
	 * here is given this same list.
	 */
	private List daoList = null;
	/**
	 * SyncSource views of the daoList entries that implement SyncSource; DAOs that do not are left
	 * out of download.
	 */
	private List syncList = null;
	
	private PrefixHandler resolver = null;
	/**
	 * Content classes already reported to resolver, so onPrefixRequested runs at most once per
	 * class for this object; nothing removes entries.
	 */
	private Set notifiedPrefixes = null;

	//
	// NoteDao overrides
	//

	@Override
	public final void applyUpdate(Object content, String hash)
		throws MediaStateException, EntityFailureException,
		java.sql.SQLException
	{
		// Every override here that takes an Object casts it to Note, so any other type throws
		// ClassCastException.
		updateNote((Note) content, hash);
	}

	@Override
	public final int getUpdateSequenceNum(Object sdata)
	{
		return (toUsn((Note) sdata));
	}

	@Override
	public final String getGuid(Object sdata)
	{
		return (guidOf((Note) sdata));
	}

	@Override
	public final boolean isExpunged(Object sdata)
		throws java.sql.SQLException
	{
		return (shouldExpunge((Note) sdata));
	}

	@Override
	public final void create(Object content)
		throws EntityFailureException, IOException,
		NoSuchAlgorithmException, java.sql.SQLException
	{
		syncCreate((Note) content);
	}

	@Override
	public final void resolveConflict(Object content)
		throws EntityFailureException, IOException,
		NoSuchAlgorithmException, java.sql.SQLException
	{
		resolveNoteConflict((Note) content);
	}

	@Override
	public final String getContentType()
	{
		return ("Note");
	}
	
	//
	// content I/O
	//

	private static int toUsn(Note note)
	{
		return (note.getUpdateSequenceNum());
	}

	private static String guidOf(Note note)
	{
		return (note.getGuid());
	}

	/**
	 * A note without a DAO counts as expunged.
	 *
	 * @param note
	 * @return
	 */
	private boolean shouldExpunge(Note note)
			throws java.sql.SQLException
	{
		NoteDao providerDao = selectDao(note);
		// Short-circuit: with no DAO the note counts as expunged, and no DAO's isExpunged is
		// called.
		return providerDao == null || providerDao.isExpunged(note);
	}

	private void syncCreate(Note note)
		throws EntityFailureException, IOException,
		NoSuchAlgorithmException, java.sql.SQLException
	{
		NoteDao providerDao = selectDao(note);
		logResolution(providerDao, note, "syncCreate");
		// With no DAO the create is dropped, and only the debug log notes it.
		if (providerDao != null) providerDao.create(note);
	}

	/**
	 * Handles a note without a content class when there is no fallback DAO.
	 *
	 * @param note
	 * @param explicitHash
	 * @return true if the note was handled here
	 * @throws MediaStateException
	 * @throws EntityFailureException
	 */
	private boolean handleUnassigned(Note note, String explicitHash) throws MediaStateException, EntityFailureException
	{
		boolean result = false;

		// Taken only when fallbackDao is null, the note has no content class and the hash is
		// non-null. exists is called on this object and its result is not used; the note then
		// reaches no DAO.
		if (fallbackDao == null && (note.getAttributes() == null || note.getAttributes().getContentClass() == null) && explicitHash != null){
			exists(note.getGuid());
			result = true;
		}
		return result;
	}

	/**
	 * @param note
	 * @param explicitHash
	 * @throws MediaStateException
	 * @throws EntityFailureException
	 */
	private void updateNote(Note note, String explicitHash)
		throws MediaStateException, EntityFailureException,
		java.sql.SQLException
	{
		// When handleUnassigned returns false, the note goes through normal selection; for
		// example, a note with a mapped content class reaches that DAO's applyUpdate with the same
		// hash.
		if (!handleUnassigned(note, explicitHash)) {
			NoteDao providerDao = selectDao(note);
			logResolution(providerDao, note, "syncUpdate");
			if (providerDao != null) providerDao.applyUpdate(note, explicitHash);
		}
	}

	/**
	 * @param note The note content
	 */
	private void resolveNoteConflict(Note note)
		throws EntityFailureException, IOException, NoSuchAlgorithmException,
		java.sql.SQLException
	{
		NoteDao providerDao = selectDao(note);
		logResolution(providerDao, note, "syncConflict");
		if (providerDao != null) providerDao.resolveConflict(note);
	}

	//
	// sync sources
	//

	@Override
	public final ExpungeSource newExpungeIterator()
	{
		// Each call builds a new iterator over the shared daoList, so separate iterators walk the
		// DAOs independently.
		return (new NoteExpungeIterator(daoList));
	}

	/**
	 * Creates an update source for note iteration.
	 *
	 * @return
	 */
	@Override
	public final UpdateSource newUpdateIterator()
	{
		return (new NoteUpdateIterator(daoList));
	}

	@Override
	public final CreateSource newCreateIterator()
	{
		return (new NoteCreateIterator(daoList));
	}

	//
	// dao selection
	//

	/**
	 * Selects the DAO for the note's content class.
	 * @param note
	 * @return
	 */
	private NoteDao selectDao(Note note)
	{
		// Starts from fallbackDao, which is kept when the note, its attributes or its content
		// class are absent. A present content class never falls back: an unmapped class gives
		// null.
		NoteDao daoSelection = fallbackDao;

		if ((note != null) && (note.hasAttributes())) {
			NoteAttributes location = note.getAttributes();

			if ((location != null) && (location.hasContentClass())) {
				daoSelection = getDao(location.getContentClass());
			}
		}
		return (daoSelection);
	}

	public final NoteDao getDao(String prefix)
	{
		NoteDao dao = null;
		
		// A null class means no content class, so the fallback is returned and no notification is
		// made.
		if (prefix == null) {
			dao = fallbackDao;
		}
		else {
		    dao = (NoteDao) daoByPrefix.get(prefix);
		    if (dao == null) {
			    // A miss notifies resolver only when the class starts with a supported prefix;
			    // this call still returns null.
			    if (isSupportedPrefix(prefix) && resolver != null) {
				    if (!notifiedPrefixes.contains(prefix)) {
					    // The class is added before the callback, so a nested getDao for the same
					    // class inside onPrefixRequested does not notify again.
					    notifiedPrefixes.add(prefix);
					    resolver.onPrefixRequested(prefix);
				    }
			    }
		    }
		}
		return (dao);
	}

	/**
	 * Checks whether the content class starts with a supported prefix.
	 */
	private boolean isSupportedPrefix(String contentClass)
	{
		if (supportedPrefixes != null) {
			Iterator iter = supportedPrefixes.iterator();
			while (iter.hasNext()) {
				// Plain startsWith: with prefixes "a." and "b.", "b.x" matches the second entry
				// and "ab.x" matches neither. A null list supports nothing.
				if (contentClass.startsWith((String) iter.next())) {
					return (true);
				}
			}
		}
		return (false);
	}
	
	//
	// construction
	//	
	
	/**
	 * @param resolver
	 * @param supportedPrefixList
	 * @param dataSourceMap
	 * @throws IllegalArgumentException
	 */
	public SwitchingNoteDao(PrefixHandler resolver,
			List supportedPrefixList, Map dataSourceMap)
	{
		super();

		// Fields are set before validation because isSupportedPrefix, used below, reads
		// supportedPrefixes.
		this.resolver = resolver;
		this.supportedPrefixes = supportedPrefixList;
		this.daoByPrefix = dataSourceMap;
		this.notifiedPrefixes = new HashSet();
		
		// Validate
		if (supportedPrefixList == null) {
			throw (new IllegalArgumentException("supportedPrefixList cannot be null"));
		}
		else if (supportedPrefixList.size() == 0) {
			throw (new IllegalArgumentException("No DAOs configured for use"));
		}
		else if ((dataSourceMap == null) || (dataSourceMap.size() == 0)) {
			throw (new IllegalArgumentException("Prefixes but no DAOs"));
		}
		// Every prefix must be non-empty, since an empty prefix would make startsWith match every
		// content class.
		Iterator declaredExtIter = supportedPrefixList.iterator();
		while (declaredExtIter.hasNext()) {
			String prefix = (String)declaredExtIter.next();
			if ((prefix == null) || (prefix.length() == 0)) {
				throw (new IllegalArgumentException("null/0-length prefix"));
			}
		}
		Set contentClassSet = dataSourceMap.entrySet();
		Iterator iter = contentClassSet.iterator();
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			String contentClass = (String)entry.getKey();
			if ((contentClass == null) || (contentClass.length() == 0)) {
				throw (new IllegalArgumentException(
						"null/0-length content class"));
			}
			if (entry.getValue() == null) {
				throw (new IllegalArgumentException("null DAO"));
			}
			// Each mapped content class must itself begin with a supported prefix; for example,
			// prefix "a." accepts key "a.b" but rejects "b.a".
			if (!isSupportedPrefix(contentClass)) {
				throw (new IllegalArgumentException(String.format(
						"Content class(%s) has no supported prefix",
						contentClass)));
			}
		}
		this.daoList = new ArrayList();
		this.syncList = new ArrayList();
		if (this.daoByPrefix != null) {
			contentClassSet = this.daoByPrefix.entrySet();
			iter = contentClassSet.iterator();
			while(iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				NoteDao rawDao1  = (NoteDao)entry.getValue();
				
				// Add the DAO, unless we already have it
				boolean doAdd = true;
				// Comparison is by identity, so a DAO mapped under several content classes is
				// listed and iterated once; equal but distinct objects are both kept.
				Iterator listIter = this.daoList.iterator();
				while(listIter.hasNext()) {
					NoteDao element = (NoteDao)listIter.next();
					if (element == rawDao1) {
						doAdd = false;
						break;
					}
				}
				if (doAdd) {
					this.daoList.add(rawDao1);
					// asSyncSource gives null unless the DAO implements this package's SyncSource,
					// and only such DAOs take part in download.
					SyncSource syncSrc = rawDao1.asSyncSource();
					if (syncSrc != null) {
						this.syncList.add(syncSrc);
					}
				}
			}
		}
        if (fallbackDao != null) {
                this.daoList.add(fallbackDao);
                SyncSource syncSrc = fallbackDao.asSyncSource();
                if (syncSrc != null) {
                    this.syncList.add(syncSrc);
                }
        }
	}
	
	//
	// sync source
	//
	
	/**
	 * Gets the iterator used during download synchronization.
	 *
	 * @return The NoteDownloadIterator.
	 */
	protected final NoteDownloadIterator newDownloadIterator()
	{	
		// The download iterator casts each element to SyncSource and calls getSyncDao, which is
		// why it gets syncList rather than daoList.
		return(new NoteDownloadIterator(syncList));
	}
	
	//
	// sync protocol
	//
	
   private static void logResolution(NoteDao selectedDao, Note note,
           String ifaceMethod)
   {
       // The description is built only when DEBUG is enabled for this tag; the content class shows
       // as "null" when the note has no attributes.
       if (Log.isLoggable("SwitchingNoteDao", Log.DEBUG)) {
           String locationDesc = "null";
           NoteAttributes location = note.getAttributes();
           if (location != null) {
           	locationDesc = location.getContentClass();
           }
           String daoDesc = "null";
           if (selectedDao != null) {
           	daoDesc = selectedDao.getClass().getName();
           }
           String dbgStr = String.format("Resolved (%s) to (%s) for %s",
                   locationDesc, daoDesc, ifaceMethod);
       }
    }
}
