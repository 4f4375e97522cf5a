package com.evernote.client.sync.engine;

import android.util.Log;

import com.evernote.a.b.dw;
import com.evernote.a.b.dy;
import com.evernote.a.b.ea;
import com.evernote.a.c.ag;
import com.evernote.client.dao.BaseDataSource;
import com.evernote.client.dao.ContentLookup;
import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao.DaoProvider;
import com.evernote.client.dao.EntityDao;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao.StorageException2;
import com.evernote.client.dao.SyncSource;
import com.evernote.client.dao.SyncSourceProvider;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.network.ExceptionUtils;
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
     * Static, so one flag covers every engine instance. Volatile, so a write from another thread
     * is seen by the next isCancelled check.
     */
    private static volatile boolean cancelled = false;
    /*
     * Processing variables
     */

    protected dy syncFilter;
    protected boolean fullSync;

    /**
     * Keyed by lower-cased guid. Each map holds the newest server entity per guid for the current
     * chunk only.
     */
    protected Map notebookMap;
    protected Map resourceMap;
    protected Map noteMap;
    protected Map tagMap;
    protected Map savedSearchMap;

    /**
     * Sorted copies of the map values. They are null between sessions.
     */
    protected List notebooks;
    protected List notes;
    protected List tags;
    protected List savedSearches;
    protected List resources;

    /**
     * Guids expunged in the current chunk. Resources have no set of their own.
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
     * After-USN for the next chunk request. A value of 0 at the start of a session marks a first
     * sync.
     */
    protected int lastUsn = 0;
    /*
     * Reporting
     */

    protected boolean isFirstSync;
    /**
     * Taken from the last chunk that carried changes. It is stored together with lastUsn by
     * updateProgress.
     */
    protected long serverTime = 0L;
    protected SyncReporter reporter = null;
    /** database to which we report and sync.  may be null. */
    protected BaseDataSource database = null;

    /**
     * Class constructor.
     */

    public SyncEngine() {
        // The maps and sets must exist before any counting or merging, because those methods
        // dereference them without null checks.
        reset();
    }

    private static boolean isCancelled() {
        return cancelled;
    }

    /**
     * Performs a synchronization session using the full-sync and incremental-sync chunk filters.
     */
    public final void syncWithFilters(SyncReporter reporterParam, LoginInfo acctInfo,
                                      dy fullSyncFilter, dy incrSyncFilter,
                                      boolean isFullSync, NoteStoreClient client, boolean downloadthumbnail)
            throws EntityFailureException, SyncCancelledException,
            IOException, NoSuchAlgorithmException, SQLException,
            ParserConfigurationException, XPathExpressionException, SAXException {
        // Both filters are required, since the one used is chosen later from fullSync and the
        // stored count.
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
            throws EntityFailureException, SyncCancelledException,
            IOException, NoSuchAlgorithmException, SQLException,
            ParserConfigurationException, XPathExpressionException, SAXException {
        // With null filters, syncFilter stays null and every chunk request carries the fullSync
        // flag.
        runSync(reporterParam, acctInfo, isFullSync, null, null, client, downloadthumbnail);
    }

    /**
     * Used for logging only. Resources count as changes but have no expunge count.
     */
    private int pendingChangeCount() {
        return notebookMap.size() + noteMap.size() + resourceMap.size() + tagMap.size() + savedSearchMap.size();
    }

    private int pendingExpungeCount() {
        return notebookExpunges.size() + noteExpunges.size() + tagExpunges.size() + savedSearchExpunges.size();
    }

    /** Resets the per-session sync state. */
    private void reset() {
        // Drops the reporter, account and database, so the engine keeps none of them after a
        // session ends.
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

    /**
     * Must run after sortEntityLists. The lists are null after reset, and only sortEntityLists
     * creates them.
     */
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
                         boolean isFullSync, dy fullSyncFilt, dy incrSyncFilt,
                         NoteStoreClient client, boolean downloadthumbnail)
            throws EntityFailureException, SyncCancelledException,
            IOException, NoSuchAlgorithmException, SQLException,
            ParserConfigurationException, XPathExpressionException, SAXException {
        // Checked before the try block because the catch calls syncFailed on this reporter. No
        // state has been set yet, so nothing needs resetting.
        if (reporterParam == null) {
            throw new IllegalArgumentException("You must provide a reporter");
        }
        try {
            this.reporter = reporterParam;
            this.fullSync = isFullSync;
            this.account = acctInfo;
            // A new data source is created for each session; reset drops it afterwards.
            database = DaoFactory.createDao(account);

            // Tell reporters Sync is starting
            reporterParam.syncStarted(acctInfo);

            // actually perform the sync
            performSync(fullSyncFilt, incrSyncFilt, client, downloadthumbnail);

            // Tell reporters the Sync finished successfully
            reporterParam.syncFinished(account);
        } catch (Throwable exception) {
            // Every throwable, including a cancellation, is reported as a failure and rethrown.
            // Rethrowing a Throwable compiles by precise rethrow, because the try body throws only
            // the declared types. The finally block clears the session state on both paths.
            reporterParam.syncFailed(account, exception);
            logger.info(exception, "Exception ended sync session: %s", exception.toString());
            throw exception;
        } finally {
            reset();
        }
    }

    private void performSync(dy fullSyncFilt, dy incrSyncFilt,
                             NoteStoreClient client, boolean downloadthumbnail)
            throws EntityFailureException, SyncCancelledException,
            IOException, NoSuchAlgorithmException, SQLException,
            ParserConfigurationException, XPathExpressionException, SAXException {
        lastUsn = database.getCount();
        logger.info("Sync beginning, after-usn is %d", lastUsn);
        // The full-sync filter is used when a full sync was asked for or no count is stored;
        // otherwise the incremental one is used. Without filters, syncFilter stays null and chunks
        // are fetched unfiltered.
        if (fullSyncFilt != null) {
            if (fullSync || lastUsn == 0) {
                syncFilter = fullSyncFilt;
                logger.debug("Will use full-sync-filter for sync chunks");
            } else {
                syncFilter = incrSyncFilt;
                logger.debug("Will use incr-sync-filter for sync chunks");
            }
        } else {
            logger.debug("Will use traditional algorithm for sync chunks, full-sync " + fullSync);
        }
        // Taken from the stored count before a server-requested full sync resets lastUsn to 0. A
        // forced full sync is therefore not treated as a first sync, and its expunges are still
        // applied.
        isFirstSync = (lastUsn == 0);
        boolean fullSyncRequired = false;
        ea syncState = client.getSyncState();

        if (!fullSync && syncState.c()) {
            // If our last sync is before the server's, we need to full sync
            long lastSyncTime = database.getLastTimestamp();
            // A stored time of 0 or less never forces a full sync here. Equal times do force one.
            if (lastSyncTime > 0 && lastSyncTime <= syncState.b()) {
                logger.info("Server is requesting we perform a full sync");
                fullSync = true;
                fullSyncRequired = true;
                lastUsn = 0;
                reporter.serverSyncState(syncState, true);
            }
        }

        // serverSyncState is reported exactly once per session, with true only on the forced
        // full-sync path.
        if (!fullSyncRequired) {
            reporter.serverSyncState(syncState, false);
        }

        try {
            logger.info("Sync Starting");
            // A failure in this first pass is reported and logged but not rethrown. The sync goes
            // on to the cancellation check and the uploads.
            try {
                reporter.metadataDownloadStarted(lastUsn, fullSync);
                syncChunks(client);
                reporter.metadataDownloadFinished((Throwable) null);
            } catch (Exception e) {
                logger.warn("%s during sync: %s", e.getClass().getName(), e.getMessage());
                reporter.metadataDownloadFinished(e);
            }
            logger.info("USN after first sync meta download: " + database.getCount());
            // This is the only cancellation check in the session. The exception passes through the
            // outer catch below and then to runSync, which reports it through syncFailed.
            if (isCancelled()) {
                logger.info("Sync has been cancelled after first sync meta download");
                throw new SyncCancelledException();
            }

            logger.info("Sending client changes to the server");
            // Upload helpers rethrow through sneakyThrow, so checked exceptions can reach this
            // catch too.
            try {
                uploadChanges(client);
            } catch (Exception e) {
                // Upload failures are logged only and do not end the sync
                logger.warn("%s during sync: %s", e.getClass().getName(), e.getMessage());
            }
            logger.info("Done sending client changes to the server");
            logger.info("USN after client update uploads: " + database.getCount());

            // Download metadata again to pick up the server's changes made after the uploads
            try {
                // lastUsn holds the value reached by the first pass, so this pass asks only for
                // later changes. Unlike the first pass, a failure here is handed to
                // ExceptionUtils.propagate after being reported.
                reporter.metadataDownloadStarted(lastUsn, fullSync);
                syncChunks(client);
                reporter.metadataDownloadFinished((Throwable) null);
            } catch (Exception e) {
                logger.warn("%s during sync: %s", e.getClass().getName(), e.getMessage());
                reporter.metadataDownloadFinished(e);
                ExceptionUtils.propagate(e);
            }
            logger.info("USN after second meta download: " + database.getCount());


            // Second Stage -- Download resource content and thumbnails
            if (downloadthumbnail) {
                logger.info("Downloading thumbnails");
                downloadThumbnails(client);
                logger.info("Done downloading thumbnails");
            }

            logger.info("Downloading content");
            downloadContent(client);
            logger.info("Done downloading content");
            logger.info("USN after content download: " + database.getCount());
            // Third Stage -- Send the session count to the server.
            DaoProvider daoProvider = DaoProvider.getInstance();
            if (daoProvider != null) {
                logger.info("Sending session count");
                int sessionCount = daoProvider.countItems(account);
                // A count of 0 or less sends nothing.
                if (sessionCount > 0) {
                    logger.info("Reporting " + sessionCount + " sessions");
                    com.evernote.a.b.a_2 events = new com.evernote.a.b.a_2();
                    events.a(sessionCount);
                    client.getSyncStateFor(events);
                    daoProvider.refresh(account);
                    logger.info("Done sending session count");
                } else {
                    logger.info("No sessions");
                }
            }
            logger.info("Sync Finished");
        } catch (Exception e) {
            logger.warn("%s during sync: %s", e.getClass().getName(), e.getMessage());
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
        // Each pass fetches at most 255 entries after lastUsn, applies them in one database
        // transaction, and empties the pending collections. Each chunk therefore starts from empty
        // maps.
        boolean haveAllChunks = false;
        while (!haveAllChunks) {
            // Pull updates from the service.
            logger.info("Downloading metadata from server from %d", lastUsn);
            haveAllChunks = fetchChunk(client, lastUsn, 255);
            if (logger.isInfoEnabled()) {
                logger.info("Will process %d changes and %d expunges", pendingChangeCount(), pendingExpungeCount());
            }

            // Must run before updateLocalEntities, which reads these lists.
            sortEntityLists();

            logger.info("Updating client database");
            updateLocalEntities();
            // Empties every pending collection, so deduplication in mergeChunkItems applies within
            // a single chunk only.
            clearCaches();
        }

        // Reached only when every chunk was applied. An exception from any chunk skips both calls.
        // A lastUsn of 0 means no chunk carried changes, so no progress is stored.
        if (lastUsn > 0) {
            // Update the Sync State in database
            database.updateProgress(lastUsn, serverTime);
        }
        database.reset();
    }

    /**
     * Each thumbnail is attempted on its own. A failure is reported, and the loop moves on to the
     * next identifier. The source is closed when it is non-null.
     */
    private void downloadThumbnails(NoteStoreClient client) throws MediaStateException, EntityFailureException, ParserConfigurationException, XPathExpressionException {
        try {
            reporter.thumbnailsStarted();
            SyncSourceProvider downloadable = database.getSyncSourceProvider();
            if (downloadable != null) {
                logger.debug("Client Database: Downloading Thumbnails");
                DownloadSource downloads = downloadable.getDownloads();
                try {
                    if (downloads == null) {
                        logger.debug("No iterator returned for thumbnails");
                        return;
                    }
                    logger.debug("download thumbnail iter class is %s", downloads.getClass().getName());
                    String identifier;
                    // The loop ends when next returns null, and download is called after each
                    // non-null result.
                    while ((identifier = downloads.next()) != null) {
                        reporter.thumbnailStarted();
                        boolean success = false;
                        try {
                            downloads.download(client);
                            success = true;
                            reporter.thumbnailFinished();
                        } catch (StorageException2 exception) {
                            reporter.downloadFinished(identifier, exception);
                        } catch (Exception exception) {
                            logger.debug(exception, "Failed on unexpected throwable");
                            reporter.thumbnailFinished();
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
                        downloads.close();
                    }
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping download of thumbnails");
                }
            }
            reporter.thumbnailsFinished();
        } catch (Throwable thrown) {
            // Rethrows unchanged, including checked throwables not listed in the throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Note content is downloaded fully before resource content. Each stage reports started and
     * finished even when its DAO is null.
     */
    private void downloadContent(NoteStoreClient client)
            throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        // First Stage -- Download all the note content
        reporter.contentDownloadStarted("Note");
        EntityDao downloadable = database.getNoteDao();
        if (downloadable != null) {
            logger.debug("Client Database: Downloading Note content");
            downloadContentFor(client, downloadable);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("...skipping content download of notes");
            }
        }
        reporter.contentDownloadFinished("Note");

        // Second Stage -- Download resource content
        reporter.contentDownloadStarted("Resource");
        downloadable = database.getResourceDao();
        if (downloadable != null) {
            logger.debug("Client Database: Downloading Resource content");
            downloadContentFor(client, downloadable);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("...skipping content download of resources");
            }
        }
        reporter.contentDownloadFinished("Resource");
    }

    /**
     * A StorageException2 fails only the current item, and the loop continues. Any other exception
     * is reported, closes the source and ends the download for this type.
     */
    private void downloadContentFor(NoteStoreClient client, EntityDao creator)
            throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        SyncSource required = creator.asSyncSource();
        if (required == null) {
            logger.debug("Not a content-managing entity(%s)", creator.getContentType());
        } else {
            DownloadSource downloads = required.getDownloads();
            try {
                if (downloads != null) {
                    logger.debug("downloadContentForEntity iter class is %s", downloads.getClass().getName());
                    String identifier;
                    while ((identifier = downloads.next()) != null) {
                        reporter.downloadStarted(identifier);
                        try {
                            downloads.download(client);
                            reporter.downloadFinished(identifier, null);
                        } catch (StorageException2 exception) {
                            reporter.downloadFinished(identifier, exception);
                        } catch (Exception exception) {
                            logger.debug(exception, "Failed on unexpected throwable");
                            reporter.downloadFinished(identifier, exception);
                            throw exception;
                        }
                    }
                } else {
                    logger.debug("No iterator returned for entity(%s)", creator.getContentType());
                }
            } finally {
                if (downloads != null) {
                    downloads.close();
                }
            }
        }
    }

    /**
     * All types are applied inside one database start/finish pair, in the order tags, saved
     * searches, notebooks, notes, resources. flush is reached only when every type succeeded.
     * finish always runs.
     */
    private void updateLocalEntities()
            throws EntityFailureException, IOException,
            NoSuchAlgorithmException, SQLException {

        database.start();
        try {
            // The same instance is passed to every tryMerge call, across all entities and types.
            SyncEntityState impl = new SyncEntityState();
            EntityDao creator = database.getTagDao();
            if (creator != null) {
                logger.debug("Client Database: Updating Tag");
                applyServerEntities(creator, impl, tags, tagExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping tags");
                }
            }

            creator = database.getSavedSearchDao();
            if (creator != null) {
                logger.debug("Client Database: Updating SavedSearch");
                applyServerEntities(creator, impl, savedSearches, savedSearchExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping saved searches");
                }
            }

            creator = database.getNotebookDao();
            if (creator != null) {
                logger.debug("Client Database: Updating Notebook");
                applyServerEntities(creator, impl, notebooks, notebookExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping notebooks");
                }
            }

            creator = database.getNoteDao();
            if (creator != null) {
                logger.debug("Client Database: Updating Note");
                applyServerEntities(creator, impl, notes, noteExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping notes");
                }
            }

            creator = database.getResourceDao();
            if (creator != null) {
                logger.debug("Client Database: Updating Resource");
                // Resources have no expunge set; applyServerEntities treats null as having no
                // expunges.
                applyServerEntities(creator, impl, resources, null);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping resources");
                }
            }
            database.flush();
        } catch (Exception e) {
            logger.info(e, "Exception caught while updating entities" +
                    " from downsync");
            throw e;
        } finally {
            database.finish();
        }
    }

    private void applyServerEntities(EntityDao loop, SyncEntityState implementation, List serverEntity, Set expunge)
            throws EntityFailureException, IOException,
            NoSuchAlgorithmException, SQLException {
        // Name of the entity last looked up; kept across entities.
        String serverKey = null;

        if (logger.isDebugEnabled()) {
            logger.debug("... processing %d updates and %d expunges for %s", serverEntity.size(),
                    (expunge == null ? 0 : expunge.size()),
                    loop.getContentType());
        }

        reporter.entityTypeStarted(loop.getContentType());
        for (Object server : serverEntity) {
            int serverUsn = loop.getUpdateSequenceNum(server);
            // GUIDs are handled in lower case
            String key = (loop.getGuid(server)).toLowerCase();

            if (logger.isDebugEnabled()) {
                logger.debug("... processing entity guid(%s), server usn(%d)",
                        key, serverUsn);
            }
            reporter.entityStarted(key, serverUsn);
            try {
                if (loop.tryMerge(key, implementation)) {
                    // Only server versions newer than the local copy are applied. An equal or
                    // lower USN leaves the local entity untouched, with nothing reported after
                    // entityStarted.
                    if (serverUsn > implementation.getUsn()) {
                        ContentLookup content = loop.asContentLookup();
                        if (content != null) {
                            serverKey = content.getContentKey(server);
                            // A non-negative compare result counts as a name clash. It is
                            // reported, and the incoming server entity is marked dirty before it
                            // is applied.
                            if (content.compare(serverKey, loop.getGuid(server)) >= 0) {
                                reporter.entityNameConflict(key, serverKey);
                                content.markDirty(server);
                            }
                        }

                        // A clean local copy is overwritten by the server version. A dirty one
                        // goes to resolveConflict instead.
                        if (!implementation.isDirty()) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("... updating clean entity guid(%s) name(%s)" +
                                        " server usn(%d)", key, serverKey != null ? serverKey : "n/a", serverUsn);
                            }

                            SyncSource checkContent = loop.asSyncSource();
                            if (checkContent != null) {
                                int clientPosition = implementation.getPosition();
                                // A position of 0 or less means there is no local content to
                                // compare, so nothing is deleted.
                                if (clientPosition > 0) {
                                    int serverPosition = checkContent.getPosition(server);
                                    byte[] clientHash = implementation.getHash();
                                    byte[] serverHash = checkContent.getHash(server);

                                    // If the client data is up to date, leave the
                                    // content unchanged
                                    if (clientPosition == serverPosition && Arrays.equals(clientHash, serverHash)) {
                                        if (logger.isDebugEnabled()) {
                                            logger.debug("... content matches, guid(%s)", loop.getGuid(server));
                                        }
                                        reporter.contentChecked(key, false);
                                    } else {
                                        // If the content has changed, remove it
                                        if (logger.isDebugEnabled()) {
                                            logger.debug("... removing content, guid(%s): client(%d/%s) vs server(%d/%s)",
                                                    loop.getGuid(server), clientPosition, com.evernote.a.e.a_2.b(clientHash),
                                                    serverPosition, com.evernote.a.e.a_2.b(serverHash));
                                        }

                                        reporter.contentChecked(key, true);
                                        checkContent.deleteByGuid(loop.getGuid(server));
                                    }
                                }
                            }

                            reporter.entityUpdated(key);
                            // Updated under the existing local id, so the local row keeps its
                            // identity.
                            loop.update(server, implementation.getLocalId());
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug("... conflict: entity guid(%s) name(%s)" +
                                        " server usn(%d)", key, serverKey != null ? serverKey : "n/a", serverUsn);
                            }
                            reporter.entityConflict(key);
                            loop.resolveConflict(server);
                        }
                    }
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("... entity(%s) not on client", key);
                    }
                    ContentLookup content = loop.asContentLookup();
                    // Starts at -1 so that a type without a ContentLookup always takes the create
                    // branch. The other two branches use content, and they are reached only when
                    // it is non-null.
                    int compare = -1;
                    if (content != null) {
                        serverKey = content.getContentKey(server);
                        compare = content.compare(serverKey, null);
                    }

                    if (compare < 0) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("... creating entity guid(%s) name(%s)" +
                                    " server usn(%d)", key, serverKey != null ? serverKey : "n/a", serverUsn);
                        }
                        reporter.entityCreated(key);
                        loop.create(server);
                    } else if (compare == 0) {
                        // If the merge fails, the entity is treated like a rename: it is reported,
                        // the server entity is marked dirty, and a new local entity is created.
                        if (!loop.merge(server)) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("... merge failed, rename/create for entity" +
                                        " guid(%s) name(%s)", key, serverKey);
                            }
                            reporter.entityRenamed(key, serverKey);
                            content.markDirty(server);
                            loop.create(server);
                        } else {
                            reporter.entityMerged(key, serverKey);
                            if (logger.isDebugEnabled()) {
                                logger.debug("... merged entity guid(%s) name(%s)", key, serverKey);
                            }
                        }
                    } else {
                        reporter.entityRenamed(key, serverKey);
                        content.markDirty(server);
                        loop.create(server);
                    }
                }
            } catch (Exception e) {
                if (server instanceof ag) {
                    ag entity = (ag) server;
                    com.evernote.a.c.h data = entity.p();
                    if (data != null) {
                        data.f();
                    }
                    data = entity.x();
                    if (data != null) {
                        data.f();
                    }
                    data = entity.D();
                    if (data != null) {
                        data.f();
                    }
                    logger.error(entity.toString());
                }
                logger.warn(e, "Exception while processing entity guid(%s)" +
                        " name(%s) server usn(%d)", key, serverKey != null ? serverKey : "n/a", serverUsn);
                throw e;
            }
        }

        try {
            // When the stored count was 0 at the start of the session, expunges are not applied.
            if (isFirstSync) {
                logger.info("skipping expunges");
            } else if (expunge != null) {
                if (logger.isDebugEnabled()) {
                    // Both branches delete the same guids; only the logging differs. The unchecked
                    // cast relies on mergeChunkItems filling the set with Strings.
                    for (String expungeEntity : (Set<String>) expunge) {
                        logger.debug("... expunge guid(%s)", expungeEntity);
                        loop.deleteByGuid(expungeEntity);
                    }
                } else {
                    for (String expungedEntity : (Set<String>) expunge) {
                        loop.deleteByGuid(expungedEntity);
                    }
                }
            }
        } catch (Exception exc) {
            logger.info(exc, "Exception while processing expunges");
            throw exc;
        }

        reporter.entityTypeFinished(loop.getContentType());
    }

    /**
     * Uploads the client's expunges, updates and creates for each entity type.
     *
     * @param client the note store client
     */

    private void uploadChanges(NoteStoreClient client) {
        // This method has no throws clause. Checked exceptions can still arrive here through
        // sneakyThrow in uploadEntityType. Rethrowing e compiles by precise rethrow, and the
        // caller's catch of Exception still sees them.
        try {
            EntityDao outbound = database.getTagDao();
            if (outbound != null) {
                logger.debug("Processing tag uploads to server");
                uploadEntityType(outbound, client);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping Tag for sending changes");
                }
            }

            outbound = database.getResourceDao();
            if (outbound != null) {
                logger.debug("Processing resource uploads to server");
                uploadEntityType(outbound, client);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping Resource for sending changes");
                }
            }

            outbound = database.getSavedSearchDao();
            if (outbound != null) {
                logger.debug("Processing saved-search uploads to server");
                uploadEntityType(outbound, client);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping SavedSearch for sending changes");
                }
            }

            outbound = database.getNotebookDao();
            if (outbound != null) {
                logger.debug("Processing notebook uploads to server");
                uploadEntityType(outbound, client);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping Notebook for sending changes");
                }
            }

            outbound = database.getNoteDao();
            if (outbound != null) {
                logger.debug("Processing note uploads to server");
                uploadEntityType(outbound, client);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping Note for sending changes");
                }
            }
        } catch (Exception e) {
            logger.debug(e, "While processing uploads to server");
            throw e;
        }
    }

    /**
     * The three phases run in a fixed order: expunges, then updates, then creates. A failure in
     * one phase is logged and the next phase still runs. Each source is closed in its own finally
     * block.
     */
    private void uploadEntityType(EntityDao creator, NoteStoreClient client) {
        try {
            logger.debug("Processing uploads for entity-type(%s)", creator == null ? "null-dao" : creator.getContentType());
            // Read once per entity type and passed by value to both the update and create phases.
            // Amounts added during updates are therefore not carried into the create phase's
            // starting total.
            long uploaded = client.getSyncState().e();
            reporter.uploadStarted(creator.getContentType());

            ExpungeSource expunges = null;
            try {
                expunges = creator.newExpungeIterator();
                if (expunges != null) {
                    uploadExpunges(creator, expunges, client);
                }
            } catch (Throwable e) {
                logger.warn("%s while uploading expunges to server: %s", e.getClass().getName(), e.toString());
                logger.warn(Log.getStackTraceString(e));
            } finally {
                if (expunges != null) {
                    expunges.close();
                }
            }

            UpdateSource updates = null;
            try {
                updates = creator.newUpdateIterator();
                if (updates != null) {
                    uploadUpdates(creator, updates, client, uploaded);
                }
            } catch (Throwable e) {
                logger.warn("%s while uploading updates to server: %s", e.getClass().getName(), e.toString());
            } finally {
                if (updates != null) {
                    updates.close();
                }
            }

            CreateSource creates = null;
            try {
                creates = creator.newCreateIterator();
                if (creates != null) {
                    uploadCreates(creator, creates, client, uploaded);
                }
            } catch (Throwable e) {
                logger.warn("%s while uploading creates to server: %s", e.getClass().getName(), e.toString());
            } finally {
                if (creates != null) {
                    creates.close();
                }
            }

            reporter.uploadFinished(creator.getContentType());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Each guid is uploaded on its own. Not-found and other failures are reported per item, and
     * the loop continues.
     */
    private void uploadExpunges(EntityDao creator, ExpungeSource expunges, NoteStoreClient client)
            throws MediaStateException,
            EntityFailureException, ParserConfigurationException, XPathExpressionException {
        String name = creator.getContentType();
        try {
            String guid;
            while ((guid = expunges.next()) != null) {
                try {
                    // Holds the local count for the log line first, then the value returned by
                    // upload.
                    int count = database.getCount();
                    logger.debug("... client expunging %s guid(%s) current client-sync-usn(%d)", name, guid, count);
                    reporter.uploadItemStarted(guid, "expunge");
                    count = expunges.upload(client);
                    reporter.uploadItemFinished(guid, null);
                    logger.debug("... ... expunged, server usn(%d)", count);
                } catch (com.evernote.a.a.b_2 notFound) {
                    reporter.uploadItemFinished(guid, notFound);
                } catch (Exception e) {
                    if (logger.isInfoEnabled()) {
                        logger.debug(e, "%s during expunge of %s, GUID(%s): %s", e.getClass().getName(), name, guid, e.toString());
                    }
                    reporter.uploadItemFinished(guid, e);
                }
            }
        } catch (Exception e) {
            logger.debug(e, "While uploading expunges for " + creator.getContentType());
            throw e;
        } finally {
            expunges.close();
        }
    }

    private void uploadUpdates(EntityDao creator, UpdateSource updates, NoteStoreClient client, long uploaded) {
        try {
            String entityName = creator.getContentType();
            long limit = client.getUser().j().a();

            logger.debug("uploadUpdatesForEntity(%s) starting", creator.getContentType());
            Object updated;
            String guid = null;
            try {
                do {
                    updated = updates.next();

                    if (updated == null) {
                        break;
                    }

                    try {
                        guid = updated == null ? "null-entity" : creator.getGuid(updated);
                        int syncUSN = database.getCount();
                        logger.debug("... Will update %s guid(%s), our sync-usn(%d)", entityName, creator.getGuid(updated), syncUSN);

                        reporter.uploadItemStarted(guid, "update");

                        // The size is read before the upload. The running total grows only after a
                        // successful upload, so a failed item does not count toward it.
                        long size = updates.size();
                        uploaded = checkQuota(client, uploaded, size, limit);
                        int updateCount = updates.upload(client);
                        uploaded += size;

                        reporter.uploadItemFinished(guid, null);
                        logger.debug("... ... got back usn(%d)", updateCount);
                    } catch (com.evernote.a.a.b_2 notFound) {
                        logger.info("Update of %s, GUID(%s), observed a not-found exception: %s, key(%s)", entityName, creator.getGuid(updated), notFound.a(), notFound.b());
                        reporter.uploadItemFinished(guid, notFound);
                    } catch (com.evernote.a.a.f userException) {
                        if (userException.a() == com.evernote.a.a.a_2.DATA_CONFLICT) {
                            logger.info("Data conflict for %s, GUID(%s): %s, key(%s)", entityName, creator.getGuid(updated), userException.a().name(), userException.b());
                        } else {
                            logger.info(userException, "EDAMUserException for %s, GUID(%s): %s, param(%s)", entityName, creator.getGuid(updated), userException.a().name(), userException.b());
                        }
                        reporter.uploadItemFinished(guid, userException);
                        // re-prompt user in library upgrade case / other error cases
                        if (userException.a() == com.evernote.a.a.a_2.AUTH_EXPIRED ||
                                userException.a() == com.evernote.a.a.a_2.INVALID_AUTH ||
                                userException.a() == com.evernote.a.a.a_2.QUOTA_REACHED) {
                            throw userException;
                        }
                    } catch (Throwable e) {
                        logger.debug(e, "%s during update of %s, GUID(%s): %s", e.getClass().getName(), entityName, guid, e.toString());
                        reporter.uploadItemFinished(guid, e);
                    }
                } while (updated != null);
            } catch (Throwable throwable) {
                logger.debug(throwable, "While uploading updates for " + creator.getContentType());
            } finally {
                updates.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Works like uploadUpdates. When the DAO is a SyncSource, it also reports the content upload
     * under the item's hash.
     */
    private void uploadCreates(EntityDao creator, CreateSource creates, NoteStoreClient client, long uploaded) {
        try {
            byte[] hashKey;
            String name = creator.getContentType();

            // upload limit used for the quota checks
            long limit = client.getUser().j().a();
            boolean debugEnable = logger.isDebugEnabled();
            String guid = null;

            try {
                Object save;
                do {
                    save = creates.next();

                    if (save == null) {
                        break;
                    }

                    // Reset for every item so the failure reports below never name a previous
                    // item's hash.
                    hashKey = null;
                    try {
                        guid = save == null ? "null-entity" : creator.getGuid(save);
                        int syncUSN = database.getCount();
                        if (debugEnable) {
                            logger.debug("... Creating %s on server, sync-usn(%d)", name, syncUSN);
                        }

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

                        long size = creates.size();
                        uploaded = checkQuota(client, uploaded, size, limit);
                        Object created = creates.upload(client);
                        uploaded += size;

                        reporter.uploadItemFinished(guid, null);

                        if (hashKey != null) {
                            reporter.contentUploadFinished(hashKey, null);
                        }

                        if (debugEnable) {
                            logger.debug("... ... created on server, usn(%d), guid(%s)", creator.getUpdateSequenceNum(created), creator.getGuid(created));
                        }
                    } catch (com.evernote.a.a.b_2 notFound) {
                        logger.info("Create of %s observed a not-found exception: %s, key(%s)", name, notFound.a(), notFound.b());
                        reporter.uploadItemFinished(guid, notFound);
                        if (hashKey != null) {
                            reporter.contentUploadFinished(hashKey, notFound);
                        }
                    } catch (com.evernote.a.a.f userException) {
                        if (userException.a() == com.evernote.a.a.a_2.DATA_CONFLICT) {
                            logger.info("Data conflict during create for %s: %s, param(%s)", name, userException.a().name(), userException.b());
                        } else {
                            logger.info(userException, "EDAMUserException for %s: %s, param(%s)", name, userException.a().name(), userException.b());
                        }
                        reporter.uploadItemFinished(guid, userException);
                        if (hashKey != null) {
                            reporter.contentUploadFinished(hashKey, userException);
                        }
                        // re-prompt user in library upgrade case / other error cases
                        if (userException.a() == com.evernote.a.a.a_2.AUTH_EXPIRED ||
                                userException.a() == com.evernote.a.a.a_2.INVALID_AUTH ||
                                userException.a() == com.evernote.a.a.a_2.QUOTA_REACHED) {
                            throw userException;
                        }
                    } catch (Exception e) {
                        logger.debug(e, "%s during create of %s: %s", e.getClass().getName(), name, e.toString());
                        reporter.uploadItemFinished(guid, e);
                        if (hashKey != null) {
                            reporter.contentUploadFinished(hashKey, e);
                        }
                    }
                } while (save != null);
            } catch (Throwable throwable) {
                logger.debug(throwable, "While uploading creates for " + creator.getContentType());
            } finally {
                creates.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Example with limit 10,000,000, uploaded 8,500,000 and size 500,000: the sum 8,500,000 +
     * 500,000 + 1,048,576 = 10,048,576 exceeds the limit, so the amount is re-read, and the item
     * is refused if the re-read amount plus size exceeds the limit. With uploaded at 8,000,000 the
     * sum is 9,548,576, and no re-read happens.
     */
    private static long checkQuota(NoteStoreClient client, long uploaded, long size, long limit) throws com.evernote.a.a.f {
        // Within 1 MB of the limit, re-read the uploaded amount from the server
        if (uploaded + size + 1048576L > limit) {
            uploaded = client.getUser().j().a();
            if (uploaded + size > limit) {
                logger.info("currentUpload=" + uploaded + " size=" + size + " quotaLimit=" + limit);
                // The callers catch this as a user exception and rethrow it because of its
                // QUOTA_REACHED code. That stops the remaining items of the current phase.
                throw new com.evernote.a.a.f(com.evernote.a.a.a_2.QUOTA_REACHED);
            }
        }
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
            logger.debug("...getting chunk from server: after-USN(%d), maxEntries(%d)",
                    afterUsn, 255);
        }

        dw chunk;
        // Only the unfiltered call passes the fullSync flag; the filtered call passes the chosen
        // filter instead.
        if (syncFilter == null) {
            chunk = client.getSyncChunk(afterUsn, 255, fullSync);
        } else {
            chunk = client.getFilteredSyncChunk(afterUsn, 255, syncFilter);
        }
        reporter.chunkReceived(chunk);

        boolean lastChunk = false;
        // In this case nothing is merged, and lastUsn and serverTime keep their previous values.
        // The caller stops fetching.
        if (!chunk.c() || chunk.b() == 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("... not appears to be in the chunk");
            }
            lastChunk = true;
        } else {
            EntityDao loop = database.getTagDao();
            if (loop != null) {
                mergeChunkItems(loop, chunk.j(), chunk.t(), tagMap, tagExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping Tag");
                }
            }

            loop = database.getResourceDao();
            if (loop != null) {
                // On a full sync the resources are taken from the chunk's notes
                if (fullSync) {
                    Iterator noteIterator = chunk.f();
                    while (noteIterator.hasNext()) {
                        com.evernote.a.c.n note = (com.evernote.a.c.n) noteIterator.next();
                        if (note.O() > 0) {
                            mergeChunkItems(loop, note.P(), null, resourceMap, null);
                        }
                    }
                } else {
                    mergeChunkItems(loop, chunk.n(), null, resourceMap, null);
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping Resource");
                }
            }

            loop = database.getSavedSearchDao();
            if (loop != null) {
                mergeChunkItems(loop, chunk.l(), chunk.v(), savedSearchMap, savedSearchExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping SavedSearch");
                }
            }

            loop = database.getNotebookDao();
            if (loop != null) {
                mergeChunkItems(loop, chunk.h(), chunk.r(), notebookMap, notebookExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping Notebook");
                }
            }

            loop = database.getNoteDao();
            if (loop != null) {
                mergeChunkItems(loop, chunk.f(), chunk.p(), noteMap, noteExpunges);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("...skipping Note");
                }
            }

            // Set only after all types are merged. This value becomes the after-USN of the next
            // fetch.
            lastUsn = chunk.b();
            serverTime = chunk.a();
            if (logger.isDebugEnabled()) {
                logger.debug("...chunk processed: chunk-high-usn(%d), server usn(%d), server time(%d)",
                        chunk.b(), chunk.d(), chunk.a());
            }
            if (lastUsn == chunk.d()) {
                // because we already got everything from the server
                lastChunk = true;
            }
        }
        return lastChunk;
    }

    /**
     * Collects one chunk's server entities per type, keyed by lower-cased guid. When the same guid
     * appears twice, the item with the higher USN is kept; on equal USNs the first one stays. For
     * example, with "a1" stored at USN 10, an item at USN 12 replaces it, while one at USN 10 or 9
     * is dropped. An expunged key is added to the set and also removes any pending update for that
     * key in the same chunk. Null iterators are skipped. The expunged set must be non-null
     * whenever expunges is.
     */
    private static void mergeChunkItems(EntityDao creator, Iterator updates, Iterator expunges, Map map, Set expunged) {
        if (updates != null) {
            while (updates.hasNext()) {
                Object item = updates.next();
                String key = creator.getGuid(item).toLowerCase();
                Object entry = map.get(key);
                if (entry == null || creator.getUpdateSequenceNum(entry) < creator.getUpdateSequenceNum(item)) {
                    map.put(key, item);
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Avoiding overwrite of %s, guid(%s): USN prev, cur(%d, %d)", creator.getContentType(), key, creator.getUpdateSequenceNum(entry), creator.getUpdateSequenceNum(item));
                    }
                }
            }
        }
        if (expunges != null) {
            while (expunges.hasNext()) {
                String key = (String) expunges.next();
                expunged.add(key);
                map.remove(key);
            }
        }
    }

    /**
     * Avoids the overflow of x - y. For x = Integer.MIN_VALUE and y = 1, the subtraction wraps to
     * Integer.MAX_VALUE and gives the wrong sign.
     */
    static int compareInts(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Sorts the pending entities of each type for processing.
     */

    private void sortEntityLists() {
        // Fresh copies of the map values are made on every call. Clearing them later does not
        // touch the maps.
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
        // T is inferred as RuntimeException at each call site, so checked throwables need no
        // declaration. The cast is erased, and the original throwable is thrown unchanged. The
        // return type exists only so callers can write "throw sneakyThrow(t)" and the compiler
        // sees the path end; this method never returns.
        throw (T) thrown;
    }
}
