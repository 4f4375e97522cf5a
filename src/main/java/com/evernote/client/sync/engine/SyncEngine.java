/*
 * Drives one account's sync session from start to finish. runSync checks the reporter, opens the
 * client database through DaoFactory and hands control to performSync. performSync downloads
 * metadata chunks, uploads local expunges, updates and creates, downloads metadata again, then
 * fetches thumbnails and note and resource content, and last reports a session count. Each
 * metadata pass loops over fetchChunk, which merges a chunk's entities into per-type maps keyed by
 * lower-case GUID, then sortEntityLists, then updateLocalEntities, which applies the sorted lists
 * through each type's DAO. The instance fields hold per-session state that reset clears when a
 * session ends, while the static cancelled flag is shared by every instance.
 */
package com.evernote.client.sync.engine;

import android.util.Log;

import com.evernote.api.type.ErrorCode;
import com.evernote.api.type.NotFoundException;
import com.evernote.api.type.Note;
import com.evernote.api.type.Resource;
import com.evernote.api.type.ResourceData;
import com.evernote.api.type.SyncChunk;
import com.evernote.api.type.SyncChunkFilter;
import com.evernote.api.type.UserException;
import com.evernote.client.dao.BaseDataSource;
import com.evernote.client.dao.ContentLookup;
import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao.DaoProvider;
import com.evernote.client.dao.NoteDao;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao.SyncSource;
import com.evernote.client.dao.SyncSourceProvider;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.network.ExceptionUtils;
import com.evernote.codec.ByteCodec;
import com.evernote.client.network.TaggedLogger;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Runs a sync session: downloads metadata chunks and applies them to the client database,
 * uploads local changes, downloads thumbnails and content, and reports the session count.
 */
public class SyncEngine {
    private static final TaggedLogger logger = new TaggedLogger(SyncEngine.class);

    /**
     * Static, so one cancel request reaches every engine instance at once, and volatile, so a
     * value set from another thread is seen here. performSync reads it at one point only, after
     * the first metadata download.
     */
    private static volatile boolean cancelled = false;
    /*
     * Processing variables
     */

    protected SyncChunkFilter syncFilter;
    /**
     * Starts as the caller's isFullSync value. performSync sets it to true when the server's
     * full-sync-before time is at or after the last local sync. fetchChunk then uses it for the
     * unfiltered chunk request and to choose where resources are taken from.
     */
    protected boolean fullSync;

    /**
     * Pending server changes for the current chunk pass, keyed by lower-case GUID. mergeChunkItems
     * keeps only the highest-USN copy of each entity here, and clearCaches empties the maps after
     * each chunk is applied.
     */
    protected Map notebookMap;
    protected Map resourceMap;
    protected Map noteMap;
    protected Map tagMap;
    protected Map savedSearchMap;

    /**
     * Sorted copies of the map values, built by sortEntityLists for updateLocalEntities. They are
     * null between sessions, so clearCaches must run only after sortEntityLists has rebuilt them.
     */
    protected List notebooks;
    protected List notes;
    protected List tags;
    protected List savedSearches;
    protected List resources;

    /**
     * GUIDs the server reports as expunged in the current chunk. Resources have no set of their
     * own, and applyServerEntities skips these sets entirely on a first sync.
     */
    protected Set notebookExpunges;
    protected Set noteExpunges;
    protected Set savedSearchExpunges;
    protected Set tagExpunges;

    /*
     * Data
     */

    protected LoginInfo account;
    /**
     * The after-USN used for chunk requests. It is seeded from database.getCount() and reset to 0
     * for a server-forced full sync. fetchChunk advances it to each chunk's high USN, and
     * syncChunks rolls it back when a chunk fails to apply.
     */
    protected int lastUsn = 0;
    /*
     * Reporting
     */

    protected boolean isFirstSync;
    /**
     * Server time from the last merged chunk, stored together with lastUsn through
     * database.updateProgress.
     */
    protected long serverTime = 0L;
    protected SyncReporter reporter = null;
    /** database to which we report and sync.  may be null. */
    protected BaseDataSource database = null;

    /**
     * Class constructor.
     */

    public SyncEngine() {
        // reset allocates the empty maps and sets, so the count helpers and fetchChunk can use
        // them before any session has run.
        reset();
    }

    private static boolean isCancelled() {
        return cancelled;
    }

    /** Set by SyncService when a cancel is asked for, and cleared when a new sync starts. */
    public static void setCancelled(boolean value) {
        cancelled = value;
    }

    /**
     * Performs a synchronization session using the full-sync and incremental-sync chunk filters.
     */
    public final void syncWithFilters(SyncReporter reporterParam, LoginInfo acctInfo,
                                      SyncChunkFilter fullSyncFilter, SyncChunkFilter incrSyncFilter,
                                      boolean isFullSync, NoteStoreClient client, boolean downloadthumbnail)
            throws EntityFailureException, SyncException,
            IOException, NoSuchAlgorithmException, SQLException,
            ParserConfigurationException, XPathExpressionException, SAXException {
        // Both filters are required on this path. sync passes null for both instead, and
        // performSync then uses the unfiltered chunk call.
        if (fullSyncFilter == null || incrSyncFilter == null) {
            throw new IllegalArgumentException("Cannot have null filters");
        }
        runSync(reporterParam, acctInfo, isFullSync, fullSyncFilter, incrSyncFilter, client, downloadthumbnail);
    }

    /**
     * Performs a synchronization session without chunk filters.
     */

    public final void sync(SyncReporter reporterParam, LoginInfo acctInfo,
                           boolean isFullSync, NoteStoreClient client, boolean downloadthumbnail)
            throws EntityFailureException, SyncException,
            IOException, NoSuchAlgorithmException, SQLException,
            ParserConfigurationException, XPathExpressionException, SAXException {
        // With null filters syncFilter stays null, and fetchChunk calls getSyncChunk with the
        // fullSync flag.
        runSync(reporterParam, acctInfo, isFullSync, null, null, client, downloadthumbnail);
    }

    private int pendingChangeCount() {
        // Counts map entries only, so repeated copies of one GUID count once. For example, 3
        // notebooks, 10 notes and 4 resources with no tags or searches give 17.
        return notebookMap.size() + noteMap.size() + resourceMap.size() + tagMap.size() + savedSearchMap.size();
    }

    private int pendingExpungeCount() {
        // Resources have no expunge set, so they never add to this count.
        return notebookExpunges.size() + noteExpunges.size() + tagExpunges.size() + savedSearchExpunges.size();
    }

    /** Resets the per-session sync state. */
    private void reset() {
        // Runs in the constructor and in runSync's finally block. Every session, whether it
        // succeeds or fails, therefore leaves the engine with fresh empty maps and sets, null
        // lists, and no reporter, account or database.
        lastUsn = 0;
        serverTime = 0;
        notebookMap = new HashMap();
        noteMap = new HashMap();
        tagMap = new HashMap();
        savedSearchMap = new HashMap();
        resourceMap = new HashMap();

        notebooks = null;
        notes = null;
        tags = null;
        savedSearches = null;
        resources = null;

        notebookExpunges = new HashSet();
        noteExpunges = new HashSet();
        tagExpunges = new HashSet();
        savedSearchExpunges = new HashSet();

        syncFilter = null;
        reporter = null;
        fullSync = false;
        account = null;
        database = null;
    }

    private void clearCaches() {
        // Clear data in case we hit multiple chunks.
        notebookMap.clear();
        noteMap.clear();
        tagMap.clear();
        resourceMap.clear();
        savedSearchMap.clear();

        // Clear processing collections and expunges.
        notebooks.clear();
        notes.clear();
        tags.clear();
        resources.clear();
        savedSearches.clear();

        notebookExpunges.clear();
        noteExpunges.clear();
        tagExpunges.clear();
        savedSearchExpunges.clear();
    }

    private void runSync(SyncReporter reporterParam, LoginInfo acctInfo,
                         boolean isFullSync, SyncChunkFilter fullSyncFilt, SyncChunkFilter incrSyncFilt,
                         NoteStoreClient client, boolean downloadthumbnail)
            throws EntityFailureException, SyncException,
            IOException, NoSuchAlgorithmException, SQLException,
            ParserConfigurationException, XPathExpressionException, SAXException {
        // Checked before the try block because the failure path needs the reporter in order to
        // call syncFailed.
        if (reporterParam == null) {
            throw new IllegalArgumentException("You must provide a reporter");
        }
        try {
            this.reporter = reporterParam;
            this.fullSync = isFullSync;
            this.account = acctInfo;
            // A new data source is created for each session, and reset drops it afterwards.
            database = DaoFactory.createDao(account);

            // Tell reporters Sync is starting
            reporterParam.syncStarted(acctInfo);

            // actually perform the sync
            performSync(fullSyncFilt, incrSyncFilt, client, downloadthumbnail);

            // Tell reporters the Sync finished successfully
            reporterParam.syncFinished(account);
        } catch (Throwable exception) {
            // Any failure, errors included, is reported and logged here and then rethrown. The
            // rethrow compiles because Java rethrows only the checked types the try block can
            // actually throw.
            reporterParam.syncFailed(account, exception);
            logger.infoWithThrowableFormat(exception, "Exception ended sync session: %s", exception.toString());
            throw exception;
        } finally {
            // Runs after syncFinished or syncFailed, so the reporter gets its callback before the
            // state is cleared.
            reset();
        }
    }

    private void performSync(SyncChunkFilter fullSyncFilt, SyncChunkFilter incrSyncFilt,
                             NoteStoreClient client, boolean downloadthumbnail)
            throws EntityFailureException, SyncException,
            IOException, NoSuchAlgorithmException, SQLException,
            ParserConfigurationException, XPathExpressionException, SAXException {
        // The database's count is the USN reached by the last stored sync; 0 means nothing has
        // been synced yet.
        lastUsn = database.getCount();
        logger.infoFormat("Sync beginning, after-usn is %d", lastUsn);
        // With filters, a full sync or an empty database (lastUsn 0) uses the full filter, and
        // anything else uses the incremental one. For example, lastUsn 512 with fullSync false
        // picks incrSyncFilt.
        if (fullSyncFilt != null) {
            if (fullSync || lastUsn == 0) {
                syncFilter = fullSyncFilt;
                logger.format("Will use full-sync-filter for sync chunks");
            } else {
                syncFilter = incrSyncFilt;
                logger.format("Will use incr-sync-filter for sync chunks");
            }
        } else {
            logger.format("Will use traditional algorithm for sync chunks, full-sync " + fullSync);
        }
        // Captured before the forced-full-sync check. A server-forced full sync on a database that
        // has synced before therefore still applies expunges.
        isFirstSync = (lastUsn == 0);
        boolean fullSyncRequired = false;
        com.evernote.api.type.SyncState syncState = client.getSyncState();

        // Checked only when the caller did not ask for a full sync and the server sent a
        // full-sync-before time.
        if (!fullSync && syncState.hasFullSyncBefore()) {
            // If our last sync is before the server's, we need to full sync
            long lastSyncTime = database.getLastTimestamp();
            // A last-sync time of 0 never forces a full sync. For example, last sync 1000 with
            // full-sync-before 1500 forces one and restarts from USN 0, while last sync 2000 does
            // not.
            if (lastSyncTime > 0 && lastSyncTime <= syncState.getFullSyncBefore()) {
                logger.info("Server is requesting we perform a full sync");
                fullSync = true;
                fullSyncRequired = true;
                lastUsn = 0;
                reporter.serverSyncState(syncState, true);
            }
        }

        // Together with the call above, this gives the reporter exactly one serverSyncState call,
        // with true only when a full sync was forced.
        if (!fullSyncRequired) {
            reporter.serverSyncState(syncState, false);
        }

        try {
            logger.info("Sync Starting");
            try {
                reporter.metadataDownloadStarted(lastUsn, fullSync);
                // Errors in this first metadata download are reported and logged but not rethrown,
                // so local changes are still uploaded.
                syncChunks(client);
                reporter.metadataDownloadFinished((Throwable) null);
            } catch (Exception e) {
                logger.warnFormat("%s during sync: %s", e.getClass().getName(), e.getMessage());
                reporter.metadataDownloadFinished(e);
            }
            logger.info("USN after first sync meta download: " + database.getCount());
            // The only point where a cancel request is seen; a cancel set after this lets the rest
            // of the session run.
            if (isCancelled()) {
                logger.info("Sync has been cancelled after first sync meta download");
                throw new SyncException();
            }

            logger.info("Sending client changes to the server");
            try {
                // Runs between the two metadata passes, so it sees the local database as the first
                // pass left it.
                uploadChanges(client);
            } catch (Exception e) {
                // Upload failures are logged only and do not end the sync
                logger.warnFormat("%s during sync: %s", e.getClass().getName(), e.getMessage());
            }
            logger.info("Done sending client changes to the server");
            logger.info("USN after client update uploads: " + database.getCount());

            // Download metadata again to pick up the server's changes made after the uploads
            try {
                // Requests chunks from lastUsn as the first pass left it, so only changes above
                // that point are fetched.
                reporter.metadataDownloadStarted(lastUsn, fullSync);
                syncChunks(client);
                reporter.metadataDownloadFinished((Throwable) null);
            } catch (Exception e) {
                logger.warnFormat("%s during sync: %s", e.getClass().getName(), e.getMessage());
                reporter.metadataDownloadFinished(e);
                // Unlike in the first pass, a failure here is handed to ExceptionUtils.propagate
                // after it has been reported.
                ExceptionUtils.propagate(e);
            }
            logger.info("USN after second meta download: " + database.getCount());


            // Second Stage -- Download resource content and thumbnails
            if (downloadthumbnail) {
                logger.info("Downloading thumbnails");
                // Runs only when the caller asked for thumbnails; the content download below runs
                // either way.
                downloadThumbnails(client);
                logger.info("Done downloading thumbnails");
            }

            logger.info("Downloading content");
            downloadContent(client);
            logger.info("Done downloading content");
            logger.info("USN after content download: " + database.getCount());
            // Third Stage -- Send the session count to the server.
            DaoProvider daoProvider = DaoProvider.getInstance();
            // DaoProvider may have no instance, and then no session count is sent.
            if (daoProvider != null) {
                logger.info("Sending session count");
                int sessionCount = daoProvider.countItems(account);
                // A zero or negative count sends nothing. Otherwise the count goes to the server
                // in a SyncStateRequest, and the provider is refreshed for the account.
                if (sessionCount > 0) {
                    logger.info("Reporting " + sessionCount + " sessions");
                    com.evernote.api.type.SyncStateRequest events = new com.evernote.api.type.SyncStateRequest();
                    events.setSessions(sessionCount);
                    // The request carries the session count; the state it returns is not used.
                    client.getSyncStateFor(events);
                    daoProvider.refresh(account);
                    logger.info("Done sending session count");
                } else {
                    logger.info("No sessions");
                }
            }
            logger.info("Sync Finished");
        } catch (Exception e) {
            logger.warnFormat("%s during sync: %s", e.getClass().getName(), e.getMessage());
            // Logs and rethrows. runSync's handler then reports syncFailed and resets the engine.
            throw e;
        }
    }

    /**
     * Downloads sync chunks and applies them to the client database until the
     * last chunk has been processed, then stores the reached USN.
     *
     * @param client the note store client
     */

    private void syncChunks(NoteStoreClient client)
            throws EntityFailureException, IOException,
            NoSuchAlgorithmException, SQLException {
        // Each pass fetches one chunk, applies it and clears the pending collections. The loop
        // ends after the chunk that fetchChunk marks as the last one has been applied.
        boolean haveAllChunks = false;
        while (!haveAllChunks) {
            // Pull updates from the service.
            logger.infoFormat("Downloading metadata from server from %d", lastUsn);
            // Saved so that, if applying this chunk throws, lastUsn and serverTime go back to
            // their values from before the chunk.
            int chunkStartUsn = lastUsn;
            long chunkStartTime = serverTime;
            // fetchChunk fills the maps and moves lastUsn and serverTime forward. The 255 is the
            // maximum entry count asked for in each chunk.
            haveAllChunks = fetchChunk(client, lastUsn, 255);
            if (logger.isInfoEnabled()) {
                logger.infoFormat("Will process %d changes and %d expunges", pendingChangeCount(), pendingExpungeCount());
            }

            // The lists must be built before updateLocalEntities reads them and before clearCaches
            // clears them.
            sortEntityLists();

            logger.info("Updating client database");
            try {
                updateLocalEntities();
            } catch (Exception e) {
                // The chunk was not applied, so the next pass must request it again.
                lastUsn = chunkStartUsn;
                serverTime = chunkStartTime;
                throw e;
            }
            // Empties the maps, lists and expunge sets so the next chunk starts with nothing
            // pending.
            clearCaches();
        }

        // With lastUsn 0, for example when the first chunk had no high USN on a new database, no
        // progress is written.
        if (lastUsn > 0) {
            // Update the Sync State in database
            database.updateProgress(lastUsn, serverTime);
        }
        // Called after every completed set of passes, whether or not progress was written.
        database.reset();
    }

    private void downloadThumbnails(NoteStoreClient client) throws MediaStateException, EntityFailureException, ParserConfigurationException, XPathExpressionException {
        try {
            reporter.thumbnailsStarted();
            // A null provider skips thumbnails, but thumbnailsStarted and thumbnailsFinished are
            // still both reported.
            SyncSourceProvider downloadable = database.getSyncSourceProvider();
            if (downloadable != null) {
                logger.format("Client Database: Downloading Thumbnails");
                SyncState downloads = downloadable.getSyncDao();
                try {
                    if (downloads == null) {
                        logger.format("No iterator returned for thumbnails");
                        return;
                    }
                    logger.format("download thumbnail iter class is %s", downloads.getClass().getName());
                    String identifier;
                    // Items are taken until describe returns null. The identifier it returns is
                    // what the reporter receives when an item fails with a MediaStateException.
                    while ((identifier = downloads.describe()) != null) {
                        reporter.thumbnailStarted();
                        boolean success = false;
                        // success is set only after restore returns, so the finally block reports
                        // thumbnailFinished for an item that failed. Any exception other than
                        // MediaStateException is only logged, and the loop goes on to the next
                        // item.
                        try {
                            downloads.restore(client);
                            success = true;
                            reporter.thumbnailFinished();
                        } catch (MediaStateException exception) {
                            reporter.downloadFinished(identifier, exception);
                        } catch (Exception exception) {
                            logger.format("Failed on unexpected throwable");
                        } finally {
                            if (!success) {
                                // The exception is created but not handed on.
                                new Exception("Failed on unexpected throwable");
                                reporter.thumbnailFinished();
                            }
                        }
                    }
                } finally {
                    if (downloads != null) {
                        // In a finally block, so reset runs even when the loop returns early or
                        // throws.
                        downloads.reset();
                    }
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping download of thumbnails");
                }
            }
            reporter.thumbnailsFinished();
        } catch (Throwable thrown) {
            // Anything thrown here, checked or not, leaves through sneakyThrow unchanged.
            throw sneakyThrow(thrown);
        }
    }

    private void downloadContent(NoteStoreClient client)
            throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        // First Stage -- Download all the note content
        reporter.contentDownloadStarted("Note");
        // Note content is downloaded before resource content. A missing DAO for either skips that
        // stage but still reports its start and finish.
        NoteDao downloadable = database.getNoteDao();
        if (downloadable != null) {
            logger.format("Client Database: Downloading Note content");
            downloadContentFor(client, downloadable);
        } else {
            if (logger.isDebugEnabled()) {
                logger.format("...skipping content download of notes");
            }
        }
        reporter.contentDownloadFinished("Note");

        // Second Stage -- Download resource content
        reporter.contentDownloadStarted("Resource");
        downloadable = database.getResourceDao();
        if (downloadable != null) {
            logger.format("Client Database: Downloading Resource content");
            downloadContentFor(client, downloadable);
        } else {
            if (logger.isDebugEnabled()) {
                logger.format("...skipping content download of resources");
            }
        }
        reporter.contentDownloadFinished("Resource");
    }

    /**
     * A MediaStateException (storage) fails only the current item, and the loop continues. Any other exception
     * is reported, closes the source and ends the download for this type.
     */
    private void downloadContentFor(NoteStoreClient client, NoteDao creator)
            throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        // Only DAOs that expose a SyncSource have downloadable content; the others are logged and
        // skipped.
        SyncSource required = creator.asSyncSource();
        if (required == null) {
            logger.format("Not a content-managing entity(%s)", creator.getContentType());
        } else {
            SyncState downloads = required.getSyncDao();
            try {
                if (downloads != null) {
                    logger.format("downloadContentForEntity iter class is %s", downloads.getClass().getName());
                    String identifier;
                    // Unlike in the thumbnail loop, every item here gets both downloadStarted and
                    // downloadFinished, with null as the error on success.
                    while ((identifier = downloads.describe()) != null) {
                        reporter.downloadStarted(identifier);
                        try {
                            downloads.restore(client);
                            reporter.downloadFinished(identifier, null);
                        } catch (MediaStateException exception) {
                            reporter.downloadFinished(identifier, exception);
                        } catch (Exception exception) {
                            logger.format("Failed on unexpected throwable");
                            reporter.downloadFinished(identifier, exception);
                            // Rethrowing ends the loop. The finally block still resets the source,
                            // and the later content stages in downloadContent do not run.
                            throw exception;
                        }
                    }
                } else {
                    logger.format("No iterator returned for entity(%s)", creator.getContentType());
                }
            } finally {
                if (downloads != null) {
                    downloads.reset();
                }
            }
        }
    }

    private void updateLocalEntities()
            throws EntityFailureException, IOException,
            NoSuchAlgorithmException, SQLException {

        // start and finish bracket all five types of one chunk. flush runs only if every type
        // applied without error, while finish runs in either case.
        database.start();
        try {
            // One SyncEntityState is shared by every type and entity. tryMerge receives it, and
            // its getters are read right afterwards.
            SyncEntityState impl = new SyncEntityState();
            // Types are applied in this order: tags, saved searches, notebooks, notes, then
            // resources.
            NoteDao creator = database.getTagDao();
            if (creator != null) {
                logger.format("Client Database: Updating Tag");
                applyServerEntities(creator, impl, tags, tagExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping tags");
                }
            }

            creator = database.getSavedSearchDao();
            if (creator != null) {
                logger.format("Client Database: Updating SavedSearch");
                applyServerEntities(creator, impl, savedSearches, savedSearchExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping saved searches");
                }
            }

            creator = database.getNotebookDao();
            if (creator != null) {
                logger.format("Client Database: Updating Notebook");
                applyServerEntities(creator, impl, notebooks, notebookExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping notebooks");
                }
            }

            creator = database.getNoteDao();
            if (creator != null) {
                logger.format("Client Database: Updating Note");
                applyServerEntities(creator, impl, notes, noteExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping notes");
                }
            }

            creator = database.getResourceDao();
            if (creator != null) {
                logger.format("Client Database: Updating Resource");
                // Resources are passed with no expunge set, so only their updates are applied.
                applyServerEntities(creator, impl, resources, null);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping resources");
                }
            }
            database.flush();
        } catch (Exception e) {
            logger.infoWithThrowableFormat(e, "Exception caught while updating entities" +
                    " from downsync");
            throw e;
        } finally {
            database.finish();
        }
    }

    /**
     * Applies one type's sorted server entities, then its expunges. An entity the client has is
     * changed only when the server USN is higher: a clean local copy takes the server version,
     * after any stale content is dropped, and a dirty one goes to resolveConflict. An entity the
     * client lacks is created, except that a content-key clash marks it dirty first, and an equal
     * compare on an expunged entity is only reported as merged. Any exception is logged and
     * rethrown, which ends the pass for this type.
     */
    private void applyServerEntities(NoteDao loop, SyncEntityState implementation, List serverEntity, Set expunge)
            throws EntityFailureException, IOException,
            NoSuchAlgorithmException, SQLException {
        // Name of the entity last looked up; kept across entities.
        String serverKey = null;

        if (logger.isDebugEnabled()) {
            logger.format("... processing %d updates and %d expunges for %s", serverEntity.size(),
                    (expunge == null ? 0 : expunge.size()),
                    loop.getContentType());
        }

        reporter.entityTypeStarted(loop.getContentType());
        for (Object server : serverEntity) {
            // GUIDs are lower-cased to match the keys built by mergeChunkItems and the keys given
            // to the reporter.
            int serverUsn = loop.getUpdateSequenceNum(server);
            // GUIDs are handled in lower case
            String key = (loop.getGuid(server)).toLowerCase();

            if (logger.isDebugEnabled()) {
                logger.format("... processing entity guid(%s), server usn(%d)",
                        key, serverUsn);
            }
            // entityStarted is reported for every entity, including those that the USN check then
            // skips.
            reporter.entityStarted(key, serverUsn);
            try {
                if (loop.tryMerge(key, implementation)) {
                    // An equal or lower server USN means the client already has this version, so
                    // nothing more is done. For example, client USN 40 with server 40 is skipped,
                    // while server 41 goes on.
                    if (serverUsn > implementation.getUsn()) {
                        ContentLookup content = loop.asContentLookup();
                        if (content != null) {
                            serverKey = content.getContentKey(server);
                            // A compare result of 0 or more is treated as a name clash: it is
                            // reported, and the server entity is marked dirty before the update
                            // goes on.
                            if (content.compare(serverKey, loop.getGuid(server)) >= 0) {
                                reporter.entityNameConflict(key, serverKey);
                                content.markDirty(server);
                            }
                        }

                        // A clean merged state takes the server version; a dirty one goes to
                        // resolveConflict below.
                        if (!implementation.isDirty()) {
                            if (logger.isDebugEnabled()) {
                                logger.format("... updating clean entity guid(%s) name(%s)" +
                                        " server usn(%d)", key, serverKey != null ? serverKey : "n/a", serverUsn);
                            }

                            SyncSource checkContent = loop.asSyncSource();
                            if (checkContent != null) {
                                // A client position of 0 or less skips the content check entirely,
                                // so no content is deleted.
                                int clientPosition = implementation.getIndex();
                                if (clientPosition > 0) {
                                    // Content is kept only when both the position and the hash
                                    // bytes match. For example, positions 3 and 3 with equal
                                    // hashes keep it, while positions 3 and 4 delete it even when
                                    // the hashes are equal.
                                    int serverPosition = checkContent.getPosition(server);
                                    byte[] clientHash = implementation.getHash();
                                    byte[] serverHash = checkContent.getHash(server);

                                    // If the client data is up to date, leave the
                                    // content unchanged
                                    if (clientPosition == serverPosition && Arrays.equals(clientHash, serverHash)) {
                                        if (logger.isDebugEnabled()) {
                                            logger.format("... content matches, guid(%s)", loop.getGuid(server));
                                        }
                                        reporter.contentChecked(key, false);
                                    } else {
                                        // If the content has changed, remove it
                                        if (logger.isDebugEnabled()) {
                                            logger.format("... removing content, guid(%s): client(%d/%s) vs server(%d/%s)",
                                                    loop.getGuid(server), clientPosition, ByteCodec.toHex(clientHash),
                                                    serverPosition, ByteCodec.toHex(serverHash));
                                        }

                                        reporter.contentChecked(key, true);
                                        // Removed by the server GUID before applyUpdate writes the
                                        // new metadata for this entity.
                                        checkContent.deleteByGuid(loop.getGuid(server));
                                    }
                                }
                            }

                            reporter.entityUpdated(key);
                            // The update is applied under the client's stored GUID from the merged
                            // state, not under the lower-cased server key.
                            loop.applyUpdate(server, implementation.getGuid());
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.format("... conflict: entity guid(%s) name(%s)" +
                                        " server usn(%d)", key, serverKey != null ? serverKey : "n/a", serverUsn);
                            }
                            reporter.entityConflict(key);
                            // resolveConflict receives only the server entity; the dirty local
                            // copy is not overwritten here.
                            loop.resolveConflict(server);
                        }
                    }
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.format("... entity(%s) not on client", key);
                    }
                    ContentLookup content = loop.asContentLookup();
                    // Without a ContentLookup, compare stays -1 and the entity is simply created.
                    // The 0 and positive branches, which call content.markDirty, are therefore
                    // reached only when content is non-null.
                    int compare = -1;
                    if (content != null) {
                        serverKey = content.getContentKey(server);
                        compare = content.compare(serverKey, null);
                    }

                    if (compare < 0) {
                        if (logger.isDebugEnabled()) {
                            logger.format("... creating entity guid(%s) name(%s)" +
                                    " server usn(%d)", key, serverKey != null ? serverKey : "n/a", serverUsn);
                        }
                        reporter.entityCreated(key);
                        loop.create(server);
                    } else if (compare == 0) {
                        if (!loop.isExpunged(server)) {
                            if (logger.isDebugEnabled()) {
                                logger.format("... merge failed, rename/create for entity" +
                                        " guid(%s) name(%s)", key, serverKey);
                            }
                            reporter.entityRenamed(key, serverKey);
                            content.markDirty(server);
                            loop.create(server);
                        } else {
                            reporter.entityMerged(key, serverKey);
                            if (logger.isDebugEnabled()) {
                                logger.format("... merged entity guid(%s) name(%s)", key, serverKey);
                            }
                        }
                    } else {
                        // A positive compare is always handled as a rename: the entity is marked
                        // dirty, then created.
                        reporter.entityRenamed(key, serverKey);
                        content.markDirty(server);
                        loop.create(server);
                    }
                }
            } catch (Exception e) {
                // For resources, the data, recognition and alternate-data bodies are read, and the
                // whole resource is logged at error level before the exception goes on.
                if (server instanceof Resource) {
                    Resource entity = (Resource) server;
                    ResourceData data = entity.getData();
                    if (data != null) {
                        data.getBody();
                    }
                    data = entity.getRecognition();
                    if (data != null) {
                        data.getBody();
                    }
                    data = entity.getAlternateData();
                    if (data != null) {
                        data.getBody();
                    }
                    logger.error(entity.toString());
                }
                logger.warnWithThrowableFormat(e, "Exception while processing entity guid(%s)" +
                        " name(%s) server usn(%d)", key, serverKey != null ? serverKey : "n/a", serverUsn);
                // Rethrowing stops this type's remaining entities and its expunges, and
                // updateLocalEntities then skips flush.
                throw e;
            }
        }

        try {
            // On a first sync (starting USN 0), expunges are not applied for any type.
            if (isFirstSync) {
                logger.info("skipping expunges");
            } else if (expunge != null) {
                if (logger.isDebugEnabled()) {
                    // Each expunged GUID is passed to the DAO's exists call; the debug branch only
                    // adds a log line for each GUID.
                    for (String expungeEntity : (Set<String>) expunge) {
                        logger.format("... expunge guid(%s)", expungeEntity);
                        loop.exists(expungeEntity);
                    }
                } else {
                    for (String expungedEntity : (Set<String>) expunge) {
                        loop.exists(expungedEntity);
                    }
                }
            }
        } catch (Exception exc) {
            logger.infoWithThrowableFormat(exc, "Exception while processing expunges");
            throw exc;
        }

        // Not reached when an entity or an expunge throws, so entityTypeStarted can be left
        // without a matching finish.
        reporter.entityTypeFinished(loop.getContentType());
    }

    /**
     * Uploads the client's expunges, updates and creates for each entity type.
     *
     * @param client the note store client
     */

    private void uploadChanges(NoteStoreClient client) {
        // Types are sent in this order: tags, resources, saved searches, notebooks, then notes.
        // This differs from the apply order in updateLocalEntities.
        try {
            NoteDao outbound = database.getTagDao();
            if (outbound != null) {
                logger.format("Processing tag uploads to server");
                uploadEntityType(outbound, client);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping Tag for sending changes");
                }
            }

            outbound = database.getResourceDao();
            if (outbound != null) {
                logger.format("Processing resource uploads to server");
                uploadEntityType(outbound, client);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping Resource for sending changes");
                }
            }

            outbound = database.getSavedSearchDao();
            if (outbound != null) {
                logger.format("Processing saved-search uploads to server");
                uploadEntityType(outbound, client);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping SavedSearch for sending changes");
                }
            }

            outbound = database.getNotebookDao();
            if (outbound != null) {
                logger.format("Processing notebook uploads to server");
                uploadEntityType(outbound, client);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping Notebook for sending changes");
                }
            }

            outbound = database.getNoteDao();
            if (outbound != null) {
                logger.format("Processing note uploads to server");
                uploadEntityType(outbound, client);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping Note for sending changes");
                }
            }
        } catch (Exception e) {
            logger.format("While processing uploads to server");
            // An Exception escaping uploadEntityType is logged and rethrown; performSync then
            // catches it, logs it and goes on with the sync.
            throw e;
        }
    }

    private void uploadEntityType(NoteDao creator, NoteStoreClient client) {
        try {
            logger.format("Processing uploads for entity-type(%s)", creator == null ? "null-dao" : creator.getContentType());
            // The server's uploaded amount is read once per type and passed to both updates and
            // creates. The long is passed by value, so creates start from this same figure, not
            // from the total reached after updates.
            long uploaded = client.getSyncState().getUploaded();
            reporter.uploadStarted(creator.getContentType());

            ExpungeSource expunges = null;
            try {
                // Expunges, updates and creates are sent in that order. A failure in one phase is
                // logged, and the next phase still runs.
                expunges = creator.newExpungeIterator();
                if (expunges != null) {
                    uploadExpunges(creator, expunges, client);
                }
            } catch (Throwable e) {
                logger.warnFormat("%s while uploading expunges to server: %s", e.getClass().getName(), e.toString());
                logger.warn(Log.getStackTraceString(e));
            } finally {
                if (expunges != null) {
                    expunges.reset();
                }
            }

            UpdateSource updates = null;
            try {
                updates = creator.newUpdateIterator();
                if (updates != null) {
                    uploadUpdates(creator, updates, client, uploaded);
                }
            } catch (Throwable e) {
                logger.warnFormat("%s while uploading updates to server: %s", e.getClass().getName(), e.toString());
            } finally {
                if (updates != null) {
                    updates.reset();
                }
            }

            CreateSource creates = null;
            try {
                creates = creator.newCreateIterator();
                if (creates != null) {
                    uploadCreates(creator, creates, client, uploaded);
                }
            } catch (Throwable e) {
                logger.warnFormat("%s while uploading creates to server: %s", e.getClass().getName(), e.toString());
            } finally {
                if (creates != null) {
                    creates.reset();
                }
            }

            // Reported even when a phase failed, since those failures are caught above.
            reporter.uploadFinished(creator.getContentType());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void uploadExpunges(NoteDao creator, ExpungeSource expunges, NoteStoreClient client)
            throws MediaStateException,
            EntityFailureException, ParserConfigurationException, XPathExpressionException {
        String name = creator.getContentType();
        try {
            String guid;
            // Each item is handled on its own: a NotFoundException or any other Exception is
            // reported for that GUID, and the loop moves on.
            while ((guid = expunges.describe()) != null) {
                try {
                    int count = database.getCount();
                    logger.format("... client expunging %s guid(%s) current client-sync-usn(%d)", name, guid, count);
                    reporter.uploadItemStarted(guid, "expunge");
                    // count is reused to hold the server USN that expunge returns, for the log
                    // line below.
                    count = expunges.expunge(client);
                    reporter.uploadItemFinished(guid, null);
                    logger.format("... ... expunged, server usn(%d)", count);
                } catch (NotFoundException notFound) {
                    reporter.uploadItemFinished(guid, notFound);
                } catch (Exception e) {
                    if (logger.isInfoEnabled()) {
                        logger.format("%s during expunge of %s, GUID(%s): %s", e.getClass().getName(), name, guid, e.toString());
                    }
                    reporter.uploadItemFinished(guid, e);
                }
            }
        } catch (Exception e) {
            logger.format("While uploading expunges for " + creator.getContentType());
            throw e;
        } finally {
            // This reset runs here and again in the finally block of uploadEntityType.
            expunges.reset();
        }
    }

    private void uploadUpdates(NoteDao creator, UpdateSource updates, NoteStoreClient client, long uploaded) {
        try {
            String entityName = creator.getContentType();
            // The account's upload limit is read once and used for every quota check in this loop.
            long limit = client.getUser().getAccountLimits().getUploadLimit();

            logger.format("uploadUpdatesForEntity(%s) starting", creator.getContentType());
            Object updated;
            String guid = null;
            try {
                // The loop ends when load returns null, so the null checks further down never see
                // a null entity.
                do {
                    updated = updates.load();

                    if (updated == null) {
                        break;
                    }

                    try {
                        guid = updated == null ? "null-entity" : creator.getGuid(updated);
                        int syncUSN = database.getCount();
                        logger.format("... Will update %s guid(%s), our sync-usn(%d)", entityName, creator.getGuid(updated), syncUSN);

                        reporter.uploadItemStarted(guid, "update");

                        // The source's lastUsn value serves as the item's upload size, both for
                        // the quota check and for the running total.
                        long size = updates.lastUsn();
                        // The quota check runs before the update, so an item that would exceed the
                        // limit is never sent, and QUOTA_REACHED is raised instead.
                        uploaded = checkQuota(client, uploaded, size, limit);
                        int updateCount = updates.update(client);
                        // The running total grows only after a successful update.
                        uploaded += size;

                        reporter.uploadItemFinished(guid, null);
                        logger.format("... ... got back usn(%d)", updateCount);
                    } catch (NotFoundException notFound) {
                        logger.infoFormat("Update of %s, GUID(%s), observed a not-found exception: %s, key(%s)", entityName, creator.getGuid(updated), notFound.getIdentifier(), notFound.getKey());
                        reporter.uploadItemFinished(guid, notFound);
                    } catch (UserException userException) {
                        // DATA_CONFLICT is logged briefly; other codes are logged with the stack
                        // trace.
                        if (userException.getErrorCode() == ErrorCode.DATA_CONFLICT) {
                            logger.infoFormat("Data conflict for %s, GUID(%s): %s, key(%s)", entityName, creator.getGuid(updated), userException.getErrorCode().name(), userException.getParameter());
                        } else {
                            logger.infoWithThrowableFormat(userException, "EDAMUserException for %s, GUID(%s): %s, param(%s)", entityName, creator.getGuid(updated), userException.getErrorCode().name(), userException.getParameter());
                        }
                        reporter.uploadItemFinished(guid, userException);
                        // re-prompt user in library upgrade case / other error cases
                        if (userException.getErrorCode() == ErrorCode.AUTH_EXPIRED ||
                                userException.getErrorCode() == ErrorCode.INVALID_AUTH ||
                                userException.getErrorCode() == ErrorCode.QUOTA_REACHED) {
                            // These codes leave the item loop. The outer catch below logs the
                            // exception and ends this type's updates, while uploadEntityType still
                            // goes on to the creates.
                            throw userException;
                        }
                    } catch (Throwable e) {
                        // Any other failure is reported for this item, and the loop continues with
                        // the next one.
                        logger.format("%s during update of %s, GUID(%s): %s", e.getClass().getName(), entityName, guid, e.toString());
                        reporter.uploadItemFinished(guid, e);
                    }
                } while (updated != null);
            } catch (Throwable throwable) {
                logger.format("While uploading updates for " + creator.getContentType());
            } finally {
                updates.reset();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void uploadCreates(NoteDao creator, CreateSource creates, NoteStoreClient client, long uploaded) {
        try {
            byte[] hashKey;
            String name = creator.getContentType();

            // upload limit used for the quota checks
            long limit = client.getUser().getAccountLimits().getUploadLimit();
            // The debug state is read once for the whole loop.
            boolean debugEnable = logger.isDebugEnabled();
            String guid = null;

            try {
                Object save;
                do {
                    save = creates.load();

                    if (save == null) {
                        break;
                    }

                    // Cleared for each item, so a failure reports contentUploadFinished only for
                    // an item whose hash was read.
                    hashKey = null;
                    try {
                        guid = save == null ? "null-entity" : creator.getGuid(save);
                        int syncUSN = database.getCount();
                        if (debugEnable) {
                            logger.format("... Creating %s on server, sync-usn(%d)", name, syncUSN);
                        }

                        // Only content-managing DAOs give a hash. When one is present, content
                        // upload start and finish are reported around the create.
                        SyncSource content = creator.asSyncSource();
                        if (content != null) {
                            hashKey = content.getHash(save);
                        } else {
                            hashKey = null;
                        }

                        if (hashKey != null) {
                            reporter.contentUploadStarted(hashKey);
                        }

                        reporter.uploadItemStarted(guid, "create");

                        long size = creates.lastUsn();
                        // The same quota rule as for updates: the check comes before the create,
                        // and the total grows only after it succeeds.
                        uploaded = checkQuota(client, uploaded, size, limit);
                        Object created = creates.create(client);
                        uploaded += size;

                        reporter.uploadItemFinished(guid, null);

                        if (hashKey != null) {
                            reporter.contentUploadFinished(hashKey, null);
                        }

                        if (debugEnable) {
                            logger.format("... ... created on server, usn(%d), guid(%s)", creator.getUpdateSequenceNum(created), creator.getGuid(created));
                        }
                    } catch (NotFoundException notFound) {
                        logger.infoFormat("Create of %s observed a not-found exception: %s, key(%s)", name, notFound.getIdentifier(), notFound.getKey());
                        reporter.uploadItemFinished(guid, notFound);
                        if (hashKey != null) {
                            reporter.contentUploadFinished(hashKey, notFound);
                        }
                    } catch (UserException userException) {
                        if (userException.getErrorCode() == ErrorCode.DATA_CONFLICT) {
                            logger.infoFormat("Data conflict during create for %s: %s, param(%s)", name, userException.getErrorCode().name(), userException.getParameter());
                        } else {
                            logger.infoWithThrowableFormat(userException, "EDAMUserException for %s: %s, param(%s)", name, userException.getErrorCode().name(), userException.getParameter());
                        }
                        reporter.uploadItemFinished(guid, userException);
                        if (hashKey != null) {
                            reporter.contentUploadFinished(hashKey, userException);
                        }
                        // re-prompt user in library upgrade case / other error cases
                        if (userException.getErrorCode() == ErrorCode.AUTH_EXPIRED ||
                                userException.getErrorCode() == ErrorCode.INVALID_AUTH ||
                                userException.getErrorCode() == ErrorCode.QUOTA_REACHED) {
                            // As with updates, these codes end this type's create loop through the
                            // outer catch, which logs without rethrowing.
                            throw userException;
                        }
                    } catch (Exception e) {
                        logger.format("%s during create of %s: %s", e.getClass().getName(), name, e.toString());
                        reporter.uploadItemFinished(guid, e);
                        if (hashKey != null) {
                            reporter.contentUploadFinished(hashKey, e);
                        }
                    }
                } while (save != null);
            } catch (Throwable throwable) {
                logger.format("While uploading creates for " + creator.getContentType());
            } finally {
                creates.reset();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Calls the server only when within 1 MB of the limit. For example, with limit 10,000,000,
     * uploaded 9,000,000 and size 500,000, the sum 10,548,576 is over the limit, so the server is
     * asked. A server figure of 9,200,000 then gives 9,700,000, which fits, and 9,200,000 is
     * returned, while 9,600,000 would give 10,100,000 and throw.
     */
    private static long checkQuota(NoteStoreClient client, long uploaded, long size, long limit) throws UserException {
        // Within 1 MB of the limit, re-read the uploaded amount from the server
        if (uploaded + size + 1048576L > limit) {
            // Near the limit, the local running total is replaced by the server's figure.
            uploaded = client.getSyncState().getUploaded();
            if (uploaded + size > limit) {
                logger.info("currentUpload=" + uploaded + " size=" + size + " quotaLimit=" + limit);
                // Raised as a UserException, so the upload loops handle it like a server
                // QUOTA_REACHED and end that type's loop.
                throw new UserException(ErrorCode.QUOTA_REACHED);
            }
        }
        // Far from the limit, the caller's figure is returned unchanged without a server call.
        return uploaded;
    }

    /**
     * Fetches one sync chunk from the server and merges its entries into the pending maps.
     *
     * @param client   the note store client
     * @param afterUsn the last synced usn
     * @return true when the chunk has no changes or reaches the server's update count
     */
    private boolean fetchChunk(NoteStoreClient client, int afterUsn, int maxEntries) {

        if (logger.isDebugEnabled()) {
            logger.format("...getting chunk from server: after-USN(%d), maxEntries(%d)",
                    afterUsn, 255);
        }

        SyncChunk chunk;
        // With no filter, the fullSync flag goes to the server. With a filter, the flag plays no
        // part in the request, since performSync already chose the filter.
        if (syncFilter == null) {
            chunk = client.getSyncChunk(afterUsn, 255, fullSync);
        } else {
            chunk = client.getFilteredSyncChunk(afterUsn, 255, syncFilter);
        }
        // The reporter sees every chunk, including one with no changes.
        reporter.chunkReceived(chunk);

        boolean lastChunk = false;
        // A chunk with no high USN, or a high USN of 0, carries no changes. Nothing is merged,
        // lastUsn and serverTime stay as they were, and the loop ends.
        if (!chunk.hasChunkHighUSN() || chunk.getChunkHighUSN() == 0) {
            if (logger.isDebugEnabled()) {
                logger.format("... not appears to be in the chunk");
            }
            lastChunk = true;
        } else {
            // Each type whose DAO the database provides is merged into its map; a missing DAO
            // skips that type.
            NoteDao loop = database.getTagDao();
            if (loop != null) {
                mergeChunkItems(loop, chunk.getTagsIterator(), chunk.getExpungedTagsIterator(), tagMap, tagExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping Tag");
                }
            }

            loop = database.getResourceDao();
            if (loop != null) {
                // On a full sync the resources are taken from the chunk's notes
                if (fullSync) {
                    // On a full sync, resources come from each note in the chunk; otherwise they
                    // come from the chunk's own resource list.
                    Iterator noteIterator = chunk.getNotesIterator();
                    while (noteIterator.hasNext()) {
                        Note note = (Note) noteIterator.next();
                        if (note.getResourcesSize() > 0) {
                            mergeChunkItems(loop, note.getResourcesIterator(), null, resourceMap, null);
                        }
                    }
                } else {
                    mergeChunkItems(loop, chunk.getResourcesIterator(), null, resourceMap, null);
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping Resource");
                }
            }

            loop = database.getSavedSearchDao();
            if (loop != null) {
                mergeChunkItems(loop, chunk.getSearchesIterator(), chunk.getExpungedSearchesIterator(), savedSearchMap, savedSearchExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping SavedSearch");
                }
            }

            loop = database.getNotebookDao();
            if (loop != null) {
                mergeChunkItems(loop, chunk.getNotebooksIterator(), chunk.getExpungedNotebooksIterator(), notebookMap, notebookExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping Notebook");
                }
            }

            loop = database.getNoteDao();
            if (loop != null) {
                mergeChunkItems(loop, chunk.getNotesIterator(), chunk.getExpungedNotesIterator(), noteMap, noteExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.format("...skipping Note");
                }
            }

            // Set only after all types are merged, so the rollback in syncChunks can restore the
            // earlier value.
            lastUsn = chunk.getChunkHighUSN();
            serverTime = chunk.getCurrentTime();
            if (logger.isDebugEnabled()) {
                logger.format("...chunk processed: chunk-high-usn(%d), server usn(%d), server time(%d)",
                        chunk.getChunkHighUSN(), chunk.getUpdateCount(), chunk.getCurrentTime());
            }
            // For example, after-USN 100 with high USN 355 and update count 600 leads to another
            // pass from 355. A later chunk with high USN 600 ends the loop.
            if (lastUsn == chunk.getUpdateCount()) {
                // because we already got everything from the server
                lastChunk = true;
            }
        }
        return lastChunk;
    }

    /**
     * Keeps one entry per lower-cased GUID, namely the one with the strictly higher USN. It then
     * applies expunges, each of which is added to the expunged set and removed from the map. A
     * non-null expunges iterator needs a non-null set, and callers pass null for both together.
     * For example, an entry at USN 10 is replaced by an item at 12 but kept against one at 8 or
     * 10.
     */
    private static void mergeChunkItems(NoteDao creator, Iterator updates, Iterator expunges, Map map, Set expunged) {
        if (updates != null) {
            while (updates.hasNext()) {
                Object item = updates.next();
                // Lower-casing makes case variants of one GUID share a single entry.
                String key = creator.getGuid(item).toLowerCase();
                Object entry = map.get(key);
                if (entry == null || creator.getUpdateSequenceNum(entry) < creator.getUpdateSequenceNum(item)) {
                    map.put(key, item);
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.format("Avoiding overwrite of %s, guid(%s): USN prev, cur(%d, %d)", creator.getContentType(), key, creator.getUpdateSequenceNum(entry), creator.getUpdateSequenceNum(item));
                    }
                }
            }
        }
        // Expunges are handled after updates, so an expunge removes an update stored earlier under
        // the same key in this chunk.
        if (expunges != null) {
            while (expunges.hasNext()) {
                String key = (String) expunges.next();
                expunged.add(key);
                map.remove(key);
            }
        }
    }

    /**
     * Returns -1, 0 or 1; for example, compareInts(3, 7) is -1 and compareInts(7, 7) is 0. Unlike
     * subtraction, it cannot overflow for extreme values.
     */
    static int compareInts(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Sorts the pending entities of each type for processing.
     */

    private void sortEntityLists() {
        // Each list is a fresh copy of its map's values, so sorting never reorders the maps; each
        // comparator is given this engine.
        tags = new ArrayList(tagMap.values());
        Collections.sort(tags, new TagComparator(this));

        resources = new ArrayList(resourceMap.values());
        Collections.sort(resources, new ResourceComparator(this));

        savedSearches = new ArrayList(savedSearchMap.values());
        Collections.sort(savedSearches, new SavedSearchComparator(this));

        notebooks = new ArrayList(notebookMap.values());
        Collections.sort(notebooks, new NotebookComparator(this));

        notes = new ArrayList(noteMap.values());
        Collections.sort(notes, new NoteComparator(this));
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is. Callers write
        // throw sneakyThrow(...) so the compiler sees that the method ends there.
        throw (T) thrown;
    }
}
