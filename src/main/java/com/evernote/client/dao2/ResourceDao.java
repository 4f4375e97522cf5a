/*
 * Keeps note attachments as rows in the SQLite "resources" table, with each body stored as a file
 * named by its hex hash in a per-note directory, and acts as the resource source for sync. Local
 * creation writes the body from bytes or a stream, fills in hash and size, rejects a hash already
 * present in the same note, marks the owning note dirty and inserts the row in one transaction.
 * Sync first diffs a server Note against local rows by body hash (computeResourceChanges), then
 * applies removals, updates and inserts in one transaction and downloads bodies only after that
 * commits (applyResourceChanges, writeResourceBody). buildResourceValues and
 * fillResourceFromCursor are the two mappings between Resource objects and columns that every
 * insert, update and read relies on. The res_cached column tracks whether a body file is present,
 * and getResourceFile fills a missing body by copying a cached file with the same hash and length
 * from another note.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.evernote.codec.ByteCodec;
import com.evernote.api.type.Note;
import com.evernote.api.type.ApplicationData;
import com.evernote.api.type.Resource;
import com.evernote.api.type.ResourceAttributes;
import com.evernote.api.type.ResourceData;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao.EntityValueException;
import com.evernote.client.dao.ResourceHashException;
import com.evernote.client.dao.SyncSource;
import com.evernote.client.network.DigestInputStream;
import com.evernote.client.network.FileUtils;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.engine.CreateSource;
import com.evernote.client.sync.engine.ExpungeSource;
import com.evernote.client.sync.engine.SyncEntityState;
import com.evernote.client.sync.engine.SyncState;
import com.evernote.client.sync.engine.UpdateSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SyncSource overrides near the top cast their Object argument to Resource and hand it to the
 * static helpers and record methods further down, so any other argument type fails with
 * ClassCastException; every database handle comes from the inherited dbHelper.
 */
public final class ResourceDao extends EntityDao implements SyncSource {

    /**
     * Expands to SELECT guid, usn, dirty, res_hash, res_cached FROM resources WHERE note_id=?;
     * computeResourceChanges runs it through rawQuery with the note's local id as the only
     * argument.
     */
    protected static final String NOTE_RESOURCE_QUERY =
            String.format("SELECT %s, %s, %s, %s, %s FROM %s WHERE %s=?",
                    "guid", "usn", "dirty", "res_hash", "res_cached",
                    "resources", "note_id");

    /**
     * Reports the body size as the position, falling back to 0 when the resource has no data or no
     * size set.
     */
    @Override
    public int getPosition(Object entity) {
        return getResourceDataSize((Resource) entity);
    }

    /**
     * The guid argument is ignored; the row is matched by the resource's own guid on the sync
     * database and rewritten in the clean state.
     */
    @Override
    public void applyUpdate(Object entity, String guid) throws SQLException {
        updateResourceRecord((Resource) entity);
    }

    /**
     * Returns the body hash bytes, or null when the resource carries no data or no hash.
     */
    @Override
    public byte[] getHash(Object entity) {
        return getResourceDataBytes((Resource) entity);
    }

    @Override
    public int getUpdateSequenceNum(Object entity) {
        return getUpdateSequenceNum((Resource) entity);
    }

    @Override
    public String getGuid(Object entity) {
        return getGuid((Resource) entity);
    }

    /**
     * Resources are never reported as expunged through this source.
     */
    @Override
    public boolean isExpunged(Object entity) {
        return false;
    }

    /**
     * Inserts the server resource on the sync database as a clean row with both cached flags
     * cleared, so its body still has to be downloaded.
     */
    @Override
    public void create(Object entity) throws SQLException {
        insertSyncResource((Resource) entity);
    }

    public ResourceDao(AndroidClientDao dbHelper) {
        super(dbHelper);
    }

    @Override
    public String getContentType() {
        return "Resource";
    }

    private static int getUpdateSequenceNum(Resource resource) {
        return resource.getUpdateSequenceNum();
    }

    private static String getGuid(Resource resource) {
        return resource.getGuid();
    }

    /**
     * The length handed to info is the stored res_length only when the body is cached and the
     * length is positive; otherwise it is 0. For example, res_length 2048 with res_cached 0
     * reports 0, and res_length 2048 with res_cached 1 reports 2048. The dirty flag is the
     * negation of isCleanAt on the dirty column, and the third argument is always null.
     */
    private static void applyCursorState(Cursor cursor, SyncEntityState info, int usnIndex, int dirtyIndex, int resCachedIndex, int lengthIndex, int hashIndex) {
        boolean resCached = 0 != cursor.getInt(resCachedIndex);
        int length = cursor.getInt(lengthIndex);
        byte[] hash = cursor.getBlob(hashIndex);
        if ((length <= 0) || !resCached) {
            info.set(cursor.getInt(usnIndex), !isCleanAt(cursor, dirtyIndex), null, 0, hash);
        } else {
            info.set(cursor.getInt(usnIndex), !isCleanAt(cursor, dirtyIndex), null, length, hash);
        }
    }

    /**
     * Looks the guid up on the sync database and returns false when the query yields no cursor or
     * no row, leaving info untouched; otherwise it fills info from the first row and returns true.
     * The cursor is closed on every path, including exceptions.
     */
    @Override
    public boolean tryMerge(String guid, SyncEntityState info) {
        // Only these columns are fetched, and applyCursorState reads them through
        // getColumnIndexOrThrow, so any column missing from this list makes the merge throw.
        final String[] PROJECTION = {
                "usn", "dirty",
                "res_cached", "res_length", "res_hash"
        };
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getSyncDb();
            cursor = query(db, "resources", PROJECTION, "guid=?", new String[]{guid}, null);
            if (cursor == null) {
                return false;
            }
            if (!cursor.moveToFirst()) {
                return false;
            }
            applyCursorState(cursor, info, cursor.getColumnIndexOrThrow("usn"), cursor.getColumnIndexOrThrow("dirty"),
                    cursor.getColumnIndexOrThrow("res_cached"), cursor.getColumnIndexOrThrow("res_length"),
                    cursor.getColumnIndexOrThrow("res_hash"));

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }

    /**
     * Uses the writable database; the row lookup and path resolution are shared with
     * getBodyFileFromDb.
     */
    public File getBodyFile(long resourceId) throws MediaStateException, EntityFailureException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        return getBodyFileFromDb(db, resourceId);
    }

    /**
     * ResourceInfo built from the row id supplies the data directory, note id and hash; the path
     * is resolved without creating the note directory, but a missing body may still be copied in
     * from another note by getResourceFile.
     */
    public File getBodyFileFromDb(SQLiteDatabase db, long resourceId) throws MediaStateException, EntityFailureException {
        ResourceInfo info = new ResourceInfo(this, db, resourceId);
        return getResourceFile(false, info.getDataFile(), info.getNoteId(), info.getHash(), "data");
    }

    /**
     * Reads only the first row and returns null for a null or empty cursor; the cursor is always
     * closed here, so callers hand over ownership and must not use it afterwards.
     */
    private static ClientResource readResource(Cursor cursor) {
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            ClientResource resource = new ClientResource();
            fillResourceFromCursor(resource, cursor);
            return resource;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Selects every column so fillResourceFromCursor can populate all fields, including the
     * ClientResource-only ones.
     */
    private ClientResource findResourceById(SQLiteDatabase db, long resourceId) {
        Cursor cursor = query(db, "resources", null, "_id=?",
                new String[]{Long.toString(resourceId)}, null);
        return readResource(cursor);
    }

    /**
     * Returns null when no row has this id.
     */
    public ClientResource getResourceById(long resourceId) throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        return findResourceById(db, resourceId);
    }

    private ClientResource findResourceByGuid(SQLiteDatabase db, String guid) {
        Cursor cursor = query(db, "resources", null, "guid=?",
                new String[]{guid}, null);
        return readResource(cursor);
    }

    /**
     * Returns null when no row has this guid.
     */
    public ClientResource getResourceByGuid(String guid) throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        return findResourceByGuid(db, guid);
    }

    /**
     * Returns an open cursor over every resource row; the caller must close it.
     */
    public Cursor queryAllResources() throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        return queryAll(db, "resources");
    }

    /**
     * Returns an open cursor over the note's rows with the given projection and ordering; a null
     * projection selects all columns and the caller closes the cursor.
     */
    public Cursor queryResourcesForNote(SQLiteDatabase db, long noteId, String[] projection, String sortBy) {
        return query(db, "resources", projection, "note_id=?",
                new String[]{Long.toString(noteId)}, sortBy);
    }

    /**
     * Diffs a server note against local rows keyed by hex body hash, not by guid. For example,
     * with server hashes A and B and local rows A (usn 5) and C: A at server usn 7 becomes a
     * conflict if the local row is DIRTY and a metadata update otherwise; C is queued for removal;
     * B is queued for both metadata creation and body download. Two server resources with the same
     * hash collapse into the later one in the map. Nothing is written; applyResourceChanges
     * applies the result.
     */
    public ResourceUpdateData computeResourceChanges(SQLiteDatabase db, long noteId, Note note) {
        if (note == null) {
            throw new IllegalArgumentException("Note cannot be null");
        }

        // Map the note's resources by hex hash
        Map<String, Resource> newResources = new HashMap<String, Resource>();
        if (note.hasResources()) {
            Iterator iterator = note.getResourcesIterator();
            while (iterator.hasNext()) {
                Resource r = (Resource) iterator.next();
                byte[] hash = null;
                // A null resource or one without data leaves hash null, so both cases end in the
                // same IllegalArgumentException below, reporting "null" for a null resource.
                if (null != r && null != r.getData()) {
                    hash = r.getData().getBodyHash();
                }
                if (null == hash) {
                    throw new IllegalArgumentException("Unable to obtain hash from resource: " +
                            (r == null ? "null" : r.toString()));
                }
                // Guid is checked after the hash, so a resource missing both reports the hash
                // problem.
                if (r.getGuid() == null) {
                    throw new IllegalArgumentException("GUID required in resource");
                }
                String hexHash = ByteCodec.toHex(hash);
                newResources.put(hexHash, r);
            }
        }

        // Go through our local resources
        ResourceUpdateData data = new ResourceUpdateData();
        data.setNoteId(noteId);
        // The data directory is taken from the session now so later body downloads write under the
        // same root.
        data.setDataDir(new File(this.dbHelper.getSession().getDataDir()));
        Cursor resCursor = null;
        try {
            final String[] args = new String[]{Long.toString(noteId)};
            resCursor = db.rawQuery(NOTE_RESOURCE_QUERY, args);
            // A note with no local rows skips the loop, leaving every server resource in the map
            // to be created and downloaded.
            if ((null != resCursor) && (resCursor.moveToFirst())) {
                final int guidIndex = resCursor.getColumnIndexOrThrow("guid");
                final int hash2Index = resCursor.getColumnIndexOrThrow("res_hash");
                final int usnIndex = resCursor.getColumnIndexOrThrow("usn");
                final int dirtyIndex = resCursor.getColumnIndexOrThrow("dirty");
                do {
                    // Compute a hex hash string
                    byte[] existingHash = resCursor.getBlob(hash2Index);
                    // A single local row without a hash aborts the whole diff; the finally block
                    // still closes the cursor.
                    if (null == existingHash) {
                        throw new IllegalStateException("Resource with null hash not allowed");
                    }
                    String existingHashHex = ByteCodec.toHex(existingHash);
                    Resource newResData = newResources.get(existingHashHex);

                    // If the resource still exists
                    if (null != newResData) {
                        int usn = resCursor.getInt(usnIndex);
                        DirtyState dirty = DirtyState.fromValue(resCursor.getInt(dirtyIndex));
                        // See if there are updates
                        if (newResData.getUpdateSequenceNum() > usn) {
                            // Only DIRTY counts as a local edit here; any other dirty state,
                            // including CLEANING, lets the server metadata overwrite the row.
                            if (dirty == DirtyState.DIRTY) {
                                // This is a conflict
                                data.addConflict(newResData);
                            } else {
                                // No conflict, go ahead and update if USN is greater
                                data.addMetaToUpdate(newResData);
                            }
                        }

                        // If the data is not cached then we need to mark for download (or redownload)
                        int cached = resCursor.getInt(resCursor.getColumnIndexOrThrow("res_cached"));
                        if (cached == 0) {
                            data.addContentToDownload(new ResourceRef(newResData.getGuid(), existingHashHex));
                        }

                        // finally, remove this from our new resources map
                        newResources.remove(existingHashHex);
                    } else {
                        // This Resource needs to be expunged
                        String existingGuid = resCursor.getString(guidIndex);
                        data.addResourceToRemove(new ResourceRef(existingGuid, existingHashHex));
                    }
                } while (resCursor.moveToNext());
            }
        } finally {
            if (resCursor != null)
                resCursor.close();
        }

        // All resources remaining in the map are new and should be added
        for (Resource res : newResources.values()) {
            data.addMetaToCreate(res);
            String hexHash = ByteCodec.toHex(res.getData().getBodyHash());
            data.addContentToDownload(new ResourceRef(res.getGuid(), hexHash));
        }
        return data;
    }

    /**
     * Order matters: conflicts are rejected first, then removals, updates and inserts commit
     * together, and only then are bodies downloaded outside that transaction. A failed download
     * therefore leaves the committed metadata in place with res_cached still 0. A null data
     * argument does nothing, and a null noteStoreClient skips all downloads.
     */
    public void applyResourceChanges(SQLiteDatabase db, ResourceUpdateData data, NoteStoreClient noteStoreClient) throws EntityFailureException,
            IOException, NoSuchAlgorithmException, SQLException {

        if (data != null) {
            // Make sure no conflicts
            if (data.getConflicts() == null || data.getConflicts().size() > 0) {
                throw new IllegalArgumentException("Conflict resolution not supported");
            }

            // Begin transaction
            db.beginTransaction();
            try {
                // Delete / Expunge local
                List<ResourceRef> refs = data.getResourcesToRemove();
                if (refs != null) {
                    // Each removal builds ResourceInfo from the guid before deleting so the file
                    // paths are known, and passes false so the note itself is not marked dirty. An
                    // EntityFailureException for one resource is logged and the loop moves on to
                    // the rest.
                    for (ResourceRef ref : refs) {
                        try {
                            deleteResource(db, "guid=?", new String[]{ref.guid}, false,
                                    new ResourceInfo(this, db, ref.guid));
                        } catch (EntityFailureException e) {
                            Log.w("ResourceDao", "Deleting as part of resource updates for note: " + e.toString() + "\n" + Log.getStackTraceString(e));
                        }
                    }
                }

                // Update local
                List<Resource> resources = data.getMetaToUpdate();
                if (resources != null) {
                    for (Resource res : resources) {
                        // Rewrites the row in the clean state, matched by guid.
                        updateResourceRecord(db, res);
                    }
                }

                // Create local
                resources = data.getMetaToCreate();
                if (resources != null) {
                    for (Resource res : resources) {
                        // New rows start with res_cached 0; writeResourceBody sets it to 1 once
                        // the body has been downloaded.
                        insertSyncResource(db, res);
                    }
                }

                // End transaction
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Retrieve remote resource by guid (specific resource content) NOT IN ANY TRANSACTION
            if (noteStoreClient != null) {
                List<ResourceRef> downloads = data.getContentToDownload();
                if (downloads != null) {
                    for (ResourceRef ref : downloads) {
                        // A length of -1 skips the existing-file check in openResourceOutput, so
                        // every queued body is fetched again and its file rewritten.
                        writeResourceBody(db, noteStoreClient, data.getDataDir(), ref.guid, ref.hash, -1, data.getNoteId());
                    }
                }
            }
        }
    }

    /**
     * Same as queryNoteResources, selecting all columns without ordering; the caller closes the
     * cursor.
     */
    public Cursor queryResourcesByNote(SQLiteDatabase db, long noteId) {
        return queryNoteResources(db, noteId);
    }

    private Cursor queryNoteResources(SQLiteDatabase db, long noteId) {
        return queryResourcesForNote(db, noteId, null, null);
    }

    /**
     * Runs in its own transaction, which joins any transaction the caller has already opened;
     * insertOrThrow raises on a constraint failure, and the new row id is returned.
     */
    private long insertResource(SQLiteDatabase db, ClientResource resource) throws SQLException {
        db.beginTransaction();
        try {
            ContentValues values = buildResourceValues(db, resource);
            if (Log.isLoggable("ResourceDao", Log.DEBUG)) {
                String.format("Creating resource(%s) values(%s)", resource, values.toString());
            }
            long resId = db.insertOrThrow("resources", null, values);
            db.setTransactionSuccessful();
            return resId;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Requires a non-empty in-memory body and a note id. The row starts DIRTY with usn 0 and
     * cached, and a missing size or hash is computed from the body: a 10-byte body with no size
     * gets res_length 10 and its MD5 as res_hash. A hash already used in the same note throws
     * ResourceHashException before any write.
     */
    private void createResource(SQLiteDatabase db, ClientResource resource) throws EntityValueException, ResourceHashException, EntityFailureException,
            IOException, NoSuchAlgorithmException, SQLException {

        if (!resource.hasData() || resource.getData().getBody() == null || resource.getData().getBody().length <= 0) {
            throw new IllegalArgumentException("Content missing");
        }

        if (!resource.hasNoteId()) {
            throw new IllegalArgumentException("No note ID associated w/resource");
        }
        resource.setReference(DirtyState.DIRTY);
        resource.setUpdateSequenceNum(0);

        // A new resource is cached, since we hold its main body
        resource.setResourceCached(true);

        if (!resource.getData().hasSize()) {
            resource.getData().setSize(resource.getData().getBody().length);
        }
        if (!resource.getData().hasBodyHash()) {
            byte[] hash = ByteCodec.md5(resource.getData().getBody());
            resource.getData().setBodyHash(hash);
        }

        String resHash = ByteCodec.toHex(resource.getData().getBodyHash());
        // Runs before the transaction, so a duplicate leaves both the note and the file system
        // unchanged.
        checkDuplicateHash(db, resource.getNoteId(), resource.getData().getBodyHash());

        // Marking the note dirty, inserting the row and writing the file share one transaction, so
        // a write failure rolls back both database changes; writeResourceBytes removes the partial
        // file itself.
        db.beginTransaction();
        try {
            long noteId = resource.getNoteId();
            NoteDao androidNoteDao = dbHelper.getAndroidNoteDao();
            if (androidNoteDao == null) {
                Log.w("ResourceDao", "No NoteDAO found when creating resource");
                throw new NullPointerException("Note DAO not defined");
            }
            androidNoteDao.markNoteDirty(db, noteId);

            long resId = insertResource(db, resource);

            // Write the data file itself
            try {
                // EntityValueException here means a file of the same length and matching hash is
                // already on disk; it is logged and treated as success, so the insert still
                // commits.
                writeResourceBytes(db, noteId, resHash, "data", resource.getData().getBody());
            } catch (EntityValueException ex) {
                Log.i("ResourceDao", "content already exists parameter=" + ex.getEntity() + " key=" + ex.getValue());
            }
            // The local id is set only once every step has succeeded, so a resource that failed to
            // create has no local id.
            resource.setLocalId(resId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs a DISTINCT query restricted to this note and returns an open cursor that the caller
     * must close.
     */
    private Cursor queryByHash(SQLiteDatabase db, long noteId, byte[] resHash, String[] idProjection) {
        String whereClause = "res_hash=? AND note_id=?";
        String[] whereArgs = new String[2];
        whereArgs[0] = "";
        whereArgs[1] = Long.toString(noteId);

        // The hash is bound as a blob by the cursor factory
        Cursor dupCursor = db.queryWithFactory(new BlobCursorFactory(resHash, closed), true,
                "resources", idProjection, whereClause, whereArgs, null, null, null, null);
        return dupCursor;
    }

    /**
     * Throws ResourceHashException carrying the id of the first row in this note that already has
     * this hash, read from the first column of the projection; the cursor is closed on both paths.
     */
    private void checkDuplicateHash(SQLiteDatabase db, long noteId, byte[] resHash) throws ResourceHashException {
        String hashString = ByteCodec.toHex(resHash);
        Cursor dupCursor = queryByHash(db, noteId, resHash, idProjection);
        try {
            if ((dupCursor != null) && dupCursor.moveToFirst()) {
                long dupId = dupCursor.getLong(dupCursor.getColumnIndexOrThrow(idProjection[0]));
                throw new ResourceHashException(dupId, resHash);
            }
        } finally {
            if (dupCursor != null) {
                dupCursor.close();
            }
        }
    }

    /**
     * Unlike createResource there is no body in memory to check: size and hash come from the
     * stream, and the duplicate check runs inside storeResourceStream after the bytes are written
     * to a temp file. A duplicate deletes that temp file and rolls back the note's dirty mark.
     */
    private void createResourceWithStream(SQLiteDatabase db, ClientResource resource, InputStream inputStream) throws ResourceHashException,
            EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        if (!resource.hasNoteId()) {
            throw new IllegalArgumentException("No note ID associated w/resource");
        }
        resource.setReference(DirtyState.DIRTY);
        resource.setUpdateSequenceNum(0);

        // A new resource is cached, since we hold its main body
        resource.setResourceCached(true);

        db.beginTransaction();
        try {
            long noteId = resource.getNoteId();
            NoteDao androidNoteDao = dbHelper.getAndroidNoteDao();
            if (androidNoteDao == null) {
                Log.w("ResourceDao", "No NoteDAO found when creating resource");
                throw new NullPointerException("Note DAO not defined");
            }
            androidNoteDao.markNoteDirty(db, noteId);

            // Write the data file itself
            resource.setData(storeResourceStream(db, noteId, "data", inputStream));

            // Do the insert - we can't do this until later as we need the yet-to-be computed hash+len
            long resId = insertResource(db, resource);
            resource.setLocalId(resId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses the writable database; the resource must already hold its body bytes and note id.
     */
    public void createResourceWithBody(ClientResource resource) throws EntityValueException, ResourceHashException, EntityFailureException,
            IOException, NoSuchAlgorithmException, SQLException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        createResource(db, resource);
    }

    /**
     * Uses the writable database and reads the stream to its end; the stream is not closed here.
     */
    public void createResourceFromStream(ClientResource resource, InputStream bodyInputStream) throws ResourceHashException, EntityFailureException,
            IOException, NoSuchAlgorithmException, SQLException {

        SQLiteDatabase db = dbHelper.getWritableDb();
        createResourceFromStream(db, resource, bodyInputStream);
    }

    /**
     * Lets callers that hold their own database, and possibly their own transaction, create a
     * resource from a stream.
     */
    public void createResourceFromStream(SQLiteDatabase db, ClientResource resource, InputStream bodyInputStream) throws ResourceHashException,
            EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {

        createResourceWithStream(db, resource, bodyInputStream);
    }

    /**
     * Marks the note dirty when asked, deletes the matching rows and then the body files that
     * ResourceInfo reports as cached. ResourceInfo must be built before the call, because the row
     * is gone afterwards. Zero deleted rows throws EntityFailureException listing the where
     * values, and any exception, including a failed file deletion, rolls back the row delete.
     */
    private void deleteResource(SQLiteDatabase db, String whereClause, String[] whereVals, boolean markParentDirty, ResourceInfo resourceInfo)
            throws MediaStateException, EntityFailureException {
        NoteDao androidNoteDao = dbHelper.getAndroidNoteDao();
        db.beginTransaction();
        try {
            if (markParentDirty) {
                androidNoteDao.markNoteDirty(db, resourceInfo.getNoteId());
            }

            int numDeleted = db.delete("resources", whereClause, whereVals);
            if (numDeleted == 0) {
                throw new EntityFailureException("Resource.key", TextUtils.join(",", whereVals));
            }

            // Delete the file, if it exists
            if (resourceInfo.isCached()) {
                deleteResourceFile(resourceInfo.getDataFile(), resourceInfo.getNoteId(), resourceInfo.getHash(), "data");
            }

            // Delete the recoalt file, if it exists
            if (resourceInfo.isRecoalCached()) {
                // Type 1 is stored with the "reco" extension, and types 2 and 3 with "alt",
                // matching the recoalt_type values that buildResourceValues writes.
                switch (resourceInfo.getRecoalType()) {
                case 1:
                    deleteResourceFile(resourceInfo.getDataFile(), resourceInfo.getNoteId(), resourceInfo.getHash(), "reco");
                    break;
                case 2:
                case 3:
                    deleteResourceFile(resourceInfo.getDataFile(), resourceInfo.getNoteId(), resourceInfo.getHash(), "alt");
                    break;
                default:
                    throw new IllegalStateException("Unknown but cached reco/alt body: " + resourceInfo.getRecoalType());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses the writable database and marks the owning note dirty.
     */
    public void deleteResourceById(long resourceId) throws MediaStateException, EntityFailureException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        deleteResourceById(db, resourceId);
    }

    /**
     * ResourceInfo is read from the row id before the delete so the note id and file paths are
     * still available.
     */
    public void deleteResourceById(SQLiteDatabase db, long resourceId) throws MediaStateException, EntityFailureException {
        String[] whereVals = new String[1];
        whereVals[0] = Long.toString(resourceId);
        String whereClause = "_id=?";
        deleteResource(db, whereClause, whereVals, true, new ResourceInfo(this, db, resourceId));
    }

    /**
     * Exactly one row must change: none throws SQLException and more than one throws
     * IllegalStateException, both of which roll the update back.
     */
    private void updateResource(SQLiteDatabase db, String whereClause, String[] whereVals, ClientResource resource) throws SQLException {
        db.beginTransaction();
        try {
            ContentValues values = buildResourceValues(db, resource);
            if (Log.isLoggable("ResourceDao", Log.DEBUG)) {
                values.toString();
            }
            int numChanged = db.update("resources", values, whereClause, whereVals);
            if (numChanged <= 0) {
                throw new SQLException("Failed update of resource " + whereVals);
            }
            if (numChanged > 1) {
                throw new IllegalStateException("Multiple rows updated, resource: " + whereVals);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The local id is preferred over the guid as the key; the resource is set DIRTY before its
     * values are built, so the dirty column is written as DIRTY.
     */
    public void updateResource(ClientResource resource) throws MediaStateException, SQLException {
        String[] whereVals = null;
        String whereClause = null;
        if (resource.hasLocalId()) {
            whereClause = "_id=?";
            whereVals = new String[1];
            whereVals[0] = Long.toString(resource.getLocalId());
        } else if (resource.hasGuid()) {
            whereClause = "guid=?";
            whereVals = new String[1];
            whereVals[0] = resource.getGuid();
        } else {
            throw new IllegalArgumentException("Neither ID nor GUID for update");
        }
        resource.setReference(DirtyState.DIRTY);
        SQLiteDatabase db = dbHelper.getWritableDb();
        updateResource(db, whereClause, whereVals, resource);
    }

    /**
     * Flags the row as changed locally on the writable database.
     */
    public void markResourceDirty(long resourceId) throws MediaStateException, EntityFailureException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        setDirtyById(db, "resources", resourceId, DirtyState.DIRTY);
    }

    /**
     * Moves the row to the CLEANING state on the caller's database, typically while it is being
     * uploaded.
     */
    public void markResourceCleaning(SQLiteDatabase db, long resourceId) throws EntityFailureException {
        setDirtyById(db, "resources", resourceId, DirtyState.CLEANING);
    }

    /**
     * The flags are overwritten after buildResourceValues, so even a ClientResource carrying
     * cached or dirty values is stored clean with nothing cached. Because db is non-null, a
     * resource without a note id gets one from its note guid, which may create a forward-reference
     * note.
     */
    private void insertSyncResource(SQLiteDatabase db, Resource resource) throws SQLException {
        db.beginTransaction();
        try {
            ContentValues values = buildResourceValues(db, resource);
            values.put("res_cached", 0);
            values.put("recoalt_cached", 0);
            values.put("dirty", DirtyState.CLEAN.getValue());

            if (Log.isLoggable("ResourceDao", Log.DEBUG)) {
            }
            db.insertOrThrow("resources", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses the sync database rather than the writable one.
     */
    private void insertSyncResource(Resource resource) throws SQLException {
        SQLiteDatabase syncDb = dbHelper.getSyncDb();
        insertSyncResource(syncDb, resource);
    }

    /**
     * After an upload, writes the server's metadata, USN and guid into the row identified by the
     * client's local id; the row content comes from the server Resource, not the client copy.
     */
    public void updateResourceFromSync(SQLiteDatabase syncDb, ClientResource clientResource, Resource resource) throws EntityFailureException,
            SQLException {
        ContentValues values = null;
        values = buildResourceValues(syncDb, resource);
        updateAfterUpload(syncDb, "resources", clientResource.getLocalId(), resource.getUpdateSequenceNum(), resource.getGuid(), values);
    }

    /**
     * Sets a single boolean column and requires exactly one matching row: more than one throws
     * IllegalStateException, and none throws EntityFailureException naming the first where value
     * or "??".
     */
    private static void setResourceCachedFlag(SQLiteDatabase db, String whereClause, String[] whereVals, String flagName, boolean cached)
            throws EntityFailureException {
        ContentValues values = new ContentValues();
        values.put(flagName, cached);
        db.beginTransaction();
        try {
            int numResourcesChanged = db.update("resources", values, whereClause,
                    whereVals);
            if (numResourcesChanged != 1) {
                String id = ((whereVals != null) && (whereVals.length > 0)) ? whereVals[0] : "??";
                if (numResourcesChanged > 1) {
                    throw new IllegalStateException("Mulitple rows updated, res:" + id);
                }
                if (numResourcesChanged == 0) {
                    throw new EntityFailureException("Resource", id);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads the cursor's current row without moving or closing it, so the caller controls
     * iteration.
     */
    public static ClientResource readResourceFromCursor(Cursor cursor) {
        ClientResource resource = new ClientResource();
        fillResourceFromCursor(resource, cursor);
        return resource;
    }

    /**
     * Clears or sets the body's cached flag for the row with this guid; a missing row throws
     * EntityFailureException.
     */
    private static void setCachedByGuid(SQLiteDatabase db, String guid, boolean cached) throws EntityFailureException {
        setResourceCachedFlag(db, "guid=?", new String[]{guid}, "res_cached", cached);
    }

    /**
     * Uses the sync database.
     */
    private void updateResourceRecord(Resource resById) throws SQLException {
        SQLiteDatabase syncDb = dbHelper.getSyncDb();
        updateResourceRecord(syncDb, resById);
    }

    /**
     * Wrapping the resource as a CLEAN ClientResource makes the update reset the dirty column. The
     * number of updated rows is not checked, so an unknown guid changes nothing. Any exception is
     * logged, the surrounding rows are dumped for diagnosis, the exception is rethrown and the
     * transaction rolls back; values is still null if building them failed.
     */
    private void updateResourceRecord(SQLiteDatabase syncDb, Resource resource) throws SQLException {
        ContentValues values = null;
        syncDb.beginTransaction();
        try {
            values = buildResourceValues(syncDb, new ClientResource(resource, DirtyState.CLEAN));
            syncDb.update("resources", values, "guid=?", new String[]{resource.getGuid()});
            syncDb.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("ResourceDao", "Exception updating resource", e);
            debugResourceConflict(syncDb, resource, values);
            throw e;
        } finally {
            syncDb.endTransaction();
        }
    }

    // Dumps the note and its neighbouring notes with their resources to the log
    private static void debugResourceConflict(SQLiteDatabase db, final Resource r, final ContentValues values) {
        Log.i("ResourceDao", "debugResourceConflict()");
        Log.i("ResourceDao", "Content Values trying to update:");
        Log.i("ResourceDao", String.valueOf(values));
        final String guid = r.getNoteGuid();
        Log.i("ResourceDao", "querying for note guid=" + guid);
        int noteId = -1;
        Cursor cursor = null;
        try {
            cursor = db.query("notes", null,
                    "guid=?", new String[]{guid}, null, null, null);
            DatabaseUtils.dumpCursor(cursor);
            // If no note has this guid, moveToFirst fails and getInt throws; the catch leaves
            // noteId at -1, which skips the neighbour dumps below.
            cursor.moveToFirst();
            noteId = cursor.getInt(cursor.getColumnIndex("_id"));
            Log.i("ResourceDao", "from resource query noteId=" + noteId);
        } catch (Exception e) {
            Log.e("ResourceDao", "Error querying notes for noteguid", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        try {
            cursor = db.query("resources", null,
                    "guid=?", new String[]{r.getGuid()}, null, null, null);
            DatabaseUtils.dumpCursor(cursor);
        } catch (Exception e) {
            Log.e("ResourceDao", "Error querying resource", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // The neighbours are the note rows whose local ids are one below and one above, each
        // dumped with its resources.
        if (noteId != -1) {
            // query note before
            try {
                cursor = db.query("notes", null,
                        "_id=?",
                        new String[]{Integer.toString(noteId - 1)}, null, null, null);
                DatabaseUtils.dumpCursor(cursor);
                // resources
                if (cursor != null)
                    cursor.close();
                cursor = db.query("resources", null,
                        "note_id=?",
                        new String[]{Integer.toString(noteId - 1)}, null, null, null);
                DatabaseUtils.dumpCursor(cursor);

            } catch (Exception e) {
                Log.e("ResourceDao", "Error querying resource", e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // query note at
            try {
                cursor = db.query("notes", null,
                        "_id=?",
                        new String[]{Integer.toString(noteId)}, null, null, null);
                DatabaseUtils.dumpCursor(cursor);
                // resources
                if (cursor != null)
                    cursor.close();
                cursor = db.query("resources", null,
                        "note_id=?",
                        new String[]{Integer.toString(noteId)}, null, null, null);
                DatabaseUtils.dumpCursor(cursor);

            } catch (Exception e) {
                Log.e("ResourceDao", "Error querying resource", e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // query note after
            try {
                cursor = db.query("notes", null,
                        "_id=?",
                        new String[]{Integer.toString(noteId + 1)}, null, null, null);
                DatabaseUtils.dumpCursor(cursor);
                // resources
                if (cursor != null)
                    cursor.close();
                cursor = db.query("resources", null,
                        "note_id=?",
                        new String[]{Integer.toString(noteId + 1)}, null, null, null);
                DatabaseUtils.dumpCursor(cursor);

            } catch (Exception e) {
                Log.e("ResourceDao", "Error querying resource", e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

    }

    /**
     * Removes only the rows, not the body files, and opens no transaction of its own.
     */
    protected static void deleteResourcesForNote(SQLiteDatabase db, long noteLid) {
        db.delete("resources", "note_id=?", new String[]{Long.toString(noteLid)});
    }

    /**
     * Every call throws; existence checks are not supported for resources.
     */
    @Override
    public boolean exists(String guid) {
        throw new UnsupportedOperationException("syncExpunge for resources");
    }

    /**
     * Shared by resolveConflict, so conflict resolution always throws.
     */
    private static void throwConflictUnsupported() {
        throw new UnsupportedOperationException("conflict");
    }

    /**
     * No update, expunge or create iterators are provided; callers receive null.
     */
    @Override
    public UpdateSource newUpdateIterator() {
        return null;
    }

    @Override
    public ExpungeSource newExpungeIterator() {
        return null;
    }

    @Override
    public CreateSource newCreateIterator() {
        return null;
    }

    @Override
    public void resolveConflict(Object o2) {
        throwConflictUnsupported();
    }

    /**
     * Uses the writable database.
     */
    public void writeResourceBody(NoteStoreClient noteStoreClient, File dataDir, String resourceGuid, String resHash, int resLength, long noteId)
            throws EntityFailureException, IOException, NoSuchAlgorithmException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        writeResourceBody(db, noteStoreClient, dataDir, resourceGuid, resHash, resLength, noteId);
    }

    /**
     * Opens the output first: if a matching body is already on disk, openResourceOutput sets
     * res_cached and throws EntityValueException, which is logged here and the download is
     * skipped. Otherwise the flag is cleared before writing, so the row does not report a cached
     * body while the file is being rewritten. On a failed download the partial file is deleted,
     * the flag stays 0 and the error is rethrown; the flag is set only after a complete download
     * and close.
     */
    public void writeResourceBody(SQLiteDatabase db, NoteStoreClient noteStoreClient, File dataDir, String resourceGuid, String resHash, int resLength,
            long noteId) throws EntityFailureException, IOException, NoSuchAlgorithmException {
        try {
            OutputStream resOut = openResourceOutput(db, dataDir, noteId, resHash, "data", resLength);
            try {
                setCachedByGuid(db, resourceGuid, false);
            } catch (EntityFailureException e) {
                resOut.close();
                throw e;
            }
            try {
                noteStoreClient.downloadBinaryResource(resourceGuid, resOut);
            } catch (Throwable t) {
                resOut.close();
                try {
                    deleteResourceFile(dataDir, noteId, resHash, "data");
                } catch (Throwable unused) {
                }
                throw t;
            }
            resOut.close();
            setCachedByGuid(db, resourceGuid, true);
        } catch (EntityValueException ex) {
            Log.i("ResourceDao", "content already exists parameter=" + ex.getEntity() + " key=" + ex.getValue());
        }
    }

    /**
     * Resets usn to 0, clears the guid and marks DIRTY on every row of the note, so each resource
     * looks like a new unsynced resource that has to be created again on the server.
     */
    public static void markNoteResourcesDirty(SQLiteDatabase db, long noteId) {
        ContentValues values = new ContentValues();
        values.put("usn", 0);
        values.putNull("guid");
        values.put("dirty", DirtyState.DIRTY.getValue());
        db.beginTransaction();
        try {
            String id = Long.toString(noteId);
            db.update("resources", values, "note_id=?",
                    new String[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Null-safe: a missing resource, data or size yields 0.
     */
    private static int getResourceDataSize(Resource res) {
        return ((res != null) && res.hasData() && res.getData().hasSize())
                ? res.getData().getSize() : 0;
    }

    /**
     * Null-safe: a missing resource, data or hash yields null.
     */
    private static byte[] getResourceDataBytes(Resource res) {
        return ((res != null) && res.hasData() && res.getData().hasBodyHash())
                ? res.getData().getBodyHash() : null;
    }

    /**
     * The row is kept with res_cached 0 and only the body file is removed, so a later sync will
     * download it again. The row must exist, or setCachedByGuid throws before the file is touched.
     */
    @Override
    public void deleteByGuid(String guid) throws MediaStateException, EntityFailureException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        setCachedByGuid(db, guid, false);
        deleteResourceFileByHash(db, guid, "data");
    }

    /**
     * Each call returns a new ResourceDownloadIterator bound to this DAO.
     */
    @Override
    public SyncState getSyncDao() throws MediaStateException {
        return new ResourceDownloadIterator(this);
    }

    public AndroidClientDao getDatabaseProvider() {
        return dbHelper;
    }

    /**
     * Resolves the path, creating the note directory and possibly copying a matching body from
     * another note. If expectedLength is positive and a file of exactly that length exists, a
     * "data" file is re-hashed; when the hex digest equals hash, the row in this note with that
     * hash gets res_cached 1 and EntityValueException signals that nothing needs writing. A
     * mismatching file is logged and overwritten. For other extensions the length match alone
     * throws. For example, expectedLength 2048 with a 2048-byte file whose digest matches skips
     * the write. The caller closes the returned stream.
     */
    private OutputStream openResourceOutput(SQLiteDatabase db, File dataDir, long noteId, String hash, String ext, int expectedLength)
            throws EntityValueException, IOException, NoSuchAlgorithmException {
        File resFile = getResourceFile(true, dataDir, noteId, hash, ext);
        // Check for proposed lengths
        if ((expectedLength > 0) && resFile.exists()) {
            long actualLength = resFile.length();
            if (actualLength == expectedLength) {

                // Check for hash only for bodies
                if (ext.equals("data")) {
                    InputStream in = openResourceInput(dataDir, noteId, hash, ext);
                    if (in != null) {
                        try {
                            DigestInputStream dis = new DigestInputStream(in);
                            dis.drain();
                            String readHash = ByteCodec.toHex(dis.getHashBytes());
                            // The comparison is on hex strings, so hash must be in the same form
                            // as ByteCodec.toHex produces.
                            if (hash.equals(readHash)) {
                                Log.w("ResourceDao", "===========> Content already exists: " + resFile.getPath());
                                ContentValues values = new ContentValues();
                                values.put("res_cached", 1);

                                Cursor dupCursor = null;
                                try {
                                    // The update targets the id of the first row in this note that
                                    // has the hash, read from column 0 of the "_id" projection.
                                    dupCursor = queryByHash(db, noteId, dis.getHashBytes(), new String[]{"_id"});
                                    dupCursor.moveToFirst();
                                    String resourceId = Long.toString(dupCursor.getLong(0));
                                    int numChanged = db.update("resources", values, "_id=?",
                                            new String[]{resourceId});
                                    if (numChanged > 0) {
                                        Log.i("ResourceDao", "updated resource cached flag");
                                    }
                                } finally {
                                    if (dupCursor != null) {
                                        dupCursor.close();
                                    }
                                }

                                // Content already exists
                                throw new EntityValueException("noteId/hash.extension", noteId + "/" + hash + "." + ext);
                            } else {
                                Log.w("ResourceDao", "content exists but doesn't match hash");
                            }
                        } finally {
                            in.close();
                        }
                    }
                } else {
                    throw new EntityValueException("noteId/hash.extension", noteId + "/" + hash + "." + ext);
                }
            }
        }
        // FileOutputStream truncates any existing file, so a mismatched or unchecked body is fully
        // replaced.
        return new BufferedOutputStream(new FileOutputStream(resFile));
    }

    /**
     * Creates the note directory if needed; a missing file makes FileInputStream throw
     * FileNotFoundException, and the caller closes the returned stream.
     */
    private InputStream openResourceInput(File dataDir, long noteId, String hash, String ext) throws MediaStateException, FileNotFoundException {
        File resFile = getResourceFile(true, dataDir, noteId, hash, ext);
        InputStream inputStream = new BufferedInputStream(new FileInputStream(resFile));
        return inputStream;
    }

    /**
     * Passing data.length as the expected length lets an identical body already on disk be
     * detected; the resulting EntityValueException reaches the caller. If the write fails, the
     * partial file is deleted, any error from that cleanup is ignored, and the original exception
     * is rethrown; the stream is closed on every path.
     */
    private void writeResourceBytes(SQLiteDatabase db, long noteId, String hash, String ext, byte[] data) throws EntityValueException, IOException,
            NoSuchAlgorithmException {
        LoginInfo loginInfo = dbHelper.getSession();
        File dataDir = new File(loginInfo.getDataDir());
        OutputStream os = openResourceOutput(db, dataDir, noteId, hash, ext, data.length);
        try {
            os.write(data);
        } catch (Exception ex) {
            try {
                deleteResourceFile(dataDir, noteId, hash, ext);
            } catch (Throwable tIgnored) {
            }
            throw ex;
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Copies the stream into a temp file in the note directory while computing its MD5 and byte
     * count, syncs it to disk, checks the hash against this note's rows, renames it to the
     * hash-named file and syncs again. Only hash and size are set on the returned ResourceData.
     * The temp file is deleted in the finally block unless the rename succeeded.
     */
    private ResourceData storeResourceStream(SQLiteDatabase db, long noteId, String ext, InputStream inputStream) throws ResourceHashException,
            IOException, NoSuchAlgorithmException {
        LoginInfo loginInfo = dbHelper.getSession();
        File dataDir = new File(loginInfo.getDataDir());
        MessageDigest md = MessageDigest.getInstance("MD5");
        File tmpFile = createTempResourceFile(dataDir, noteId, ext);
        FileOutputStream fos = new FileOutputStream(tmpFile);
        BufferedOutputStream os = new BufferedOutputStream(fos);
        ResourceData storedInfo;
        try {
            // Write the file, dig the md5 on the way
            int reads = 0;
            int totalRead = 0;
            byte[] buffer = new byte[4096];
            // Loops until read returns -1; a read of 0 bytes adds nothing and reading continues.
            while (reads >= 0) {
                reads = inputStream.read(buffer);
                if (reads > 0) {
                    md.update(buffer, 0, reads);
                    os.write(buffer, 0, reads);
                    // The count is an int, matching the int size that ResourceData stores.
                    totalRead += reads;
                }
            }
            os.flush();
            fos.getFD().sync();
            os.close();
            // Clearing os stops the finally block from closing it a second time.
            os = null;

            // Name the stored file after the hex hash
            byte[] hash = md.digest();
            // A duplicate hash throws here, after the bytes are on disk, and the finally block
            // then deletes the temp file.
            checkDuplicateHash(db, noteId, hash);
            File resFile = getResourceFile(false, dataDir, noteId, ByteCodec.toHex(hash), ext);

            Log.i("ResourceDao", String.format("Renaming tmpfile(%s) to(%s)", tmpFile.getPath(), resFile.getPath()));
            if (!tmpFile.renameTo(resFile)) {
                String message = String.format("Failed rename, resource tmp(%s) to (%s)", tmpFile.getPath(), resFile.getPath());
                Log.w("ResourceDao", message);
                throw new IOException(message);
            }

            // Sync the renamed file to disk
            FileInputStream fis = new FileInputStream(resFile);
            FileDescriptor fd = fis.getFD();
            if (fd != null) {
                fd.sync();
            }
            fis.close();
            // Clearing tmpFile after a successful rename keeps the finally block from deleting the
            // renamed file.
            tmpFile = null;
            storedInfo = new ResourceData();
            storedInfo.setBodyHash(hash);
            storedInfo.setSize(totalRead);
        } finally {
            if (os != null) {
                os.close();
            }
            if (tmpFile != null) {
                try {
                    tmpFile.delete();
                } catch (Throwable tIgnored) {
                }
            }
        }
        return storedInfo;
    }

    /**
     * Returns true when the file existed and was deleted, and false, with a warning, when there
     * was no file. A file that exists but cannot be deleted throws IllegalStateException.
     */
    private boolean deleteResourceFile(File dataDir, long noteId, String hash, String ext) throws MediaStateException {
        File resFile = getResourceFile(false, dataDir, noteId, hash, ext);
        boolean deleted = false;
        if (resFile.exists()) {
            if (!resFile.delete()) {
                String message = formatResourceWarning("Failed to delete resource file(%s), which exists", resFile.getPath());
                throw new IllegalStateException(message);
            } else {
                deleted = true;
            }
        } else {
            logResourceWarning("Resource file(%s) doesn't exist", resFile.getPath());
        }
        return deleted;
    }

    /**
     * Resolves the data directory, note id and hash from the row with this guid before deleting
     * the file with the given extension.
     */
    private boolean deleteResourceFileByHash(SQLiteDatabase db, String guid, String ext) throws MediaStateException, EntityFailureException {
        ResourceInfo resourceInfo = new ResourceInfo(this, db, guid);
        return deleteResourceFile(resourceInfo.getDataFile(), resourceInfo.getNoteId(), resourceInfo.getHash(), ext);
    }

    /**
     * Starts each lookup with an empty visited set for the cross-note copy search.
     */
    protected File getResourceFile(boolean ensureExists, File dataDir, long noteId, String hash, String ext) throws MediaStateException {
        return getResourceFile(ensureExists, dataDir, noteId, hash, ext, new HashSet<Pair<Long, String>>());
    }

    /**
     * The getNoteDao call only checks that a NoteDao is configured, throwing IllegalStateException
     * otherwise. The path is the note directory plus hash and extension. A "data" file that is
     * missing or empty is filled by copying a matching body from another note when one is found.
     * The returned path may still point at a file that does not exist.
     */
    private File getResourceFile(boolean ensureExists, File dataDir, long noteId, String hash, String ext, Set<Pair<Long, String>> visitedHashes)
            throws MediaStateException {

        getNoteDao();
        File noteDir = (ensureExists) ? NoteDao.ensureNoteDir(dataDir, noteId) : NoteDao.getNoteDir(dataDir, noteId);
        File resFile = new File(noteDir, hash + "." + ext);

        // If we don't have this body, check to see if another note has a full
        // copy of it that we can copy over to avoid downloading for all
        // the clones
        if ((!resFile.exists() || resFile.length() == 0) &&
                ext.equals("data")) {
            File copyFrom = findMatchingResourceFile(ensureExists, dataDir, noteId, hash, ext, visitedHashes);
            if (copyFrom != null) {
                FileUtils.copyFile(copyFrom, resFile);
            }
        }
        return resFile;
    }

    /**
     * Returns the configured NoteDao and throws IllegalStateException when there is none.
     */
    private NoteDao getNoteDao() {
        NoteDao androidNoteDao = dbHelper.getAndroidNoteDao();
        if (androidNoteDao == null) {
            throw new IllegalStateException("Require Android NoteDao");
        }
        return androidNoteDao;
    }

    /**
     * The file gets the "tmpResource" prefix and ext as its suffix, used as given, inside the note
     * directory, which is created if missing.
     */
    private File createTempResourceFile(File dataDir, long noteId, String ext) throws IOException {
        getNoteDao();
        File tmpFile = File.createTempFile("tmpResource", ext, NoteDao.ensureNoteDir(dataDir, noteId));
        return tmpFile;
    }

    /**
     * Searches every row with this hash for a cached copy in another note whose length equals this
     * note's row length. For example, if note 3 expects 500 bytes and note 9 holds a cached
     * 500-byte row whose file exists, note 9's file is returned. The (noteId, hash) pair is marked
     * visited for the duration of the call, so the recursive getResourceFile on a candidate cannot
     * cycle back; it is removed in finally, so it guards only the current call chain. Returns null
     * when nothing suitable is found.
     */
    private File findMatchingResourceFile(boolean ensureExists, File dataDir, long noteId, String hash, String ext, Set<Pair<Long, String>> visitedHashes)
            throws MediaStateException {
        Cursor resourcesCursor = null;
        File resource = null;
        Log.i("ResourceDao", "findMatchingResourceFileToCopy " + "noteId=" + noteId + " hash=" + hash);

        Pair<Long, String> pair = new Pair<Long, String>(noteId, hash);
        if (visitedHashes.contains(pair)) {
            resource = null;
        } else {
            try {
                visitedHashes.add(pair);
                // Find ALL resources for a specific hash
                SQLiteDatabase db = getReadableDatabase();
                byte[] byteHash = ByteCodec.fromHex(hash);
                // The cursor factory binds the hash as a blob, so this argument array only
                // supplies the placeholder count.
                final String[] selectionArgs = {""};
                resourcesCursor = db.queryWithFactory(new BlobCursorFactory(byteHash, closed), true,
                        "resources", new String[]{"_id", "note_id", "res_hash",
                        "res_length", "res_cached"}, "res_hash=?", selectionArgs, null,
                        null, null, null);
                if (resourcesCursor != null) {
                    if (resourcesCursor.moveToFirst()) {
                        // First find our length
                        long lengthBytes = -1;
                        do {
                            // Column positions follow the projection: 1 is note_id, 3 is
                            // res_length and 4 is res_cached.
                            long existingNoteId = resourcesCursor.getLong(1);
                            if (existingNoteId == noteId) {
                                lengthBytes = resourcesCursor.getLong(3);
                                break;
                            }
                        } while (resourcesCursor.moveToNext());

                        // Look for a cached copy of the same length in another note
                        resourcesCursor.moveToFirst();
                        do {
                            long existingNoteId = resourcesCursor.getLong(1);
                            if (existingNoteId != noteId) {
                                boolean cached = resourcesCursor.getInt(4) == 1;
                                if (cached && (lengthBytes == resourcesCursor.getLong(3))) {
                                    // The candidate path is resolved through getResourceFile, so a
                                    // candidate that is itself missing may be filled from a third
                                    // note first; the shared visited set prevents loops.
                                    File candidate = getResourceFile(ensureExists, dataDir, resourcesCursor.getLong(1), hash, ext, visitedHashes);
                                    if (candidate.exists()) {
                                        Log.i("ResourceDao", "found one file=" + candidate.getAbsolutePath());
                                        resource = candidate;
                                        break;
                                    }
                                }
                            }
                        } while (resourcesCursor.moveToNext());
                    }
                }
            } finally {
                visitedHashes.remove(pair);
                if (resourcesCursor != null) {
                    resourcesCursor.close();
                }
            }
        }
        return resource;
    }

    /**
     * Maps a Resource to column values; each optional field is passed to its put helper together
     * with its has-flag, while usn, body size and body hash go through the required helpers. Data
     * is mandatory. A ClientResource also contributes dirty, forward_ref, the cached flags when
     * they are set, and note_id. Without a note id, the note is found by note guid, or created as
     * a forward reference, when db is non-null; otherwise the call throws
     * IllegalArgumentException.
     */
    private ContentValues buildResourceValues(SQLiteDatabase db, Resource resource) throws SQLException {
        ContentValues values = new ContentValues();
        putStringOrNull(values, resource.hasGuid(), "guid", resource.getGuid());
        putStringOrNull(values, resource.hasMime(), "mime", resource.getMime());
        putShortOrNull(values, resource.hasWidth(), "width", resource.getWidth());
        putShortOrNull(values, resource.hasHeight(), "height", resource.getHeight());
        putRequiredInt(values, resource.hasUpdateSequenceNum(), "usn", resource.getUpdateSequenceNum());

        if (!resource.hasData()) {
            throw new IllegalArgumentException("Data required for resource");
        }
        ResourceData resourceData = resource.getData();
        putRequiredInt(values, resourceData.hasSize(), "res_length", resourceData.getSize());
        putRequiredBlob(values, resourceData.hasBodyHash(), "res_hash", resourceData.getBodyHash());

        // Recognition takes precedence over alternate data and is stored as type 1; when neither
        // is present the type column is set to NULL.
        if (resource.hasRecognition()) {
            ResourceData recoData = resource.getRecognition();
            putRequiredInt(values, recoData.hasSize(), "recoalt_length", recoData.getSize());
            putRequiredBlob(values, recoData.hasBodyHash(), "recoalt_hash", recoData.getBodyHash());
            values.put("recoalt_type", 1);
        } else if (resource.hasAlternateData()) {
            ResourceData altData = resource.getAlternateData();
            DaoOptions options = dbHelper.getOptions();
            // With no options the limit is Integer.MAX_VALUE, so alternate data is always type 2.
            // With a limit of 1000, a 1500-byte alternate is stored as type 3 and a 900-byte one
            // as type 2.
            int maxAlt = ((options == null) ? Integer.MAX_VALUE : options.getMaxVersion());
            boolean altSizeValid = altData.hasSize();
            int altSize = altData.getSize();
            putRequiredInt(values, altSizeValid, "recoalt_length", altSize);
            putRequiredBlob(values, altData.hasBodyHash(), "recoalt_hash", altData.getBodyHash());
            if (altSize > maxAlt) {
                values.put("recoalt_type", 3);
            } else {
                values.put("recoalt_type", 2);
            }
        } else {
            values.putNull("recoalt_type");
        }
        if (resource.hasAttributes()) {
            ResourceAttributes attributes = resource.getAttributes();
            putStringOrNull(values, attributes.hasSourceUrl(), "source_url", attributes.getSourceUrl());
            // The long timestamp is stored through the double helper, so it is widened to double
            // before it is written.
            putDoubleOrNull(values, attributes.hasTimestamp(), "timestamp", (double) attributes.getTimestamp());
            putDoubleOrNull(values, attributes.hasLatitude(), "latitude", attributes.getLatitude());
            putDoubleOrNull(values, attributes.hasLongitude(), "longitude", attributes.getLongitude());
            putDoubleOrNull(values, attributes.hasAltitude(), "altitude", attributes.getAltitude());
            putStringOrNull(values, attributes.hasCameraMake(), "camera_make", attributes.getCameraMake());
            putStringOrNull(values, attributes.hasCameraModel(), "camera_model", attributes.getCameraModel());
            putStringOrNull(values, attributes.hasFileName(), "filename", attributes.getFileName());
            putBooleanOrNull(values, attributes.hasAttachment(), "attachment", attributes.isAttachment());
        }
        boolean haveNote = false;
        if (resource instanceof ClientResource) {
            ClientResource clientResource = (ClientResource) resource;
            putRequiredInt(values, clientResource.hasReference(), "dirty", clientResource.getReference().getValue());
            putBooleanOrNull(values, clientResource.isForwardReferenceSet(), "forward_ref", clientResource.isForwardReference());
            if (clientResource.isResourceCachedSet()) {
                // Cached flags are written only when explicitly set, so an update leaves the
                // stored flags alone unless the caller set them.
                values.put("res_cached", clientResource.isResourceCached());
            }
            if (clientResource.isRecoAltCachedSet()) {
                values.put("recoalt_cached", clientResource.isRecoAltCached());
            }
            if (clientResource.hasNoteId()) {
                values.put("note_id", clientResource.getNoteId());
                haveNote = true;
            }
        }
        // if we don't know about the note, look it up via the parent note's guid
        if (!haveNote && (db != null)) {
            NoteDao androidNoteDao = dbHelper.getAndroidNoteDao();
            if (androidNoteDao == null) {
                throw new IllegalStateException("Android Note DAO required with resources");
            }
            if (resource.getNoteGuid() == null) {
                throw new IllegalArgumentException("Missing Note GUID from Resource " + resource.getGuid());
            }
            long noteId = androidNoteDao.getNoteIdByGuid(db, resource.getNoteGuid());
            if (noteId < 0) {
                // An unknown note guid creates a forward-reference note row so the resource row
                // can still point at a local note id; a negative id from that call is a hard
                // failure.
                noteId = NoteDao.createForwardReference(db, resource.getNoteGuid());
                if (noteId < 0) {
                    throw new IllegalStateException("Failed getting/creating ID for note");
                }
            }
            values.put("note_id", noteId);
            haveNote = true;
        }
        if (!haveNote) {
            throw new IllegalArgumentException("Required: Note ID");
        }
        return values;
    }

    /**
     * Reads only the columns present in the cursor, so it works with any projection, and it leaves
     * fields unset for absent columns. Attributes with an empty ApplicationData are always
     * attached, even when no attribute columns are present. The recoalt type mapping mirrors
     * buildResourceValues, and an unknown type throws IllegalArgumentException.
     */
    public static void fillResourceFromCursor(Resource resource, Cursor cursor) {
        String guid = getStringOrNull(cursor, "guid");
        if (guid != null) {
            resource.setGuid(guid);
        }
        String mime = getStringOrNull(cursor, "mime");
        if (mime != null) {
            resource.setMime(mime);
        }
        int index = getColumnIndexIfPresent(cursor, "width");
        if (index >= 0) {
            resource.setWidth(cursor.getShort(index));
        }
        index = getColumnIndexIfPresent(cursor, "height");
        if (index >= 0) {
            resource.setHeight(cursor.getShort(index));
        }

        index = getColumnIndexIfPresent(cursor, "usn");
        if (index >= 0) {
            resource.setUpdateSequenceNum(cursor.getInt(index));
        }

        // Build Resource Body
        ResourceData resourceData = readBlobInfo(cursor, "res_length", "res_hash");
        if (resourceData != null) {
            resource.setData(resourceData);
        }

        // Alternative
        int recoAltTypeIndex = cursor.getColumnIndex("recoalt_type");
        // A NULL or absent type column skips both recognition and alternate data, even when length
        // and hash columns are present.
        if ((0 <= recoAltTypeIndex) && !cursor.isNull(recoAltTypeIndex)) {
            int recoAltType = cursor.getInt(recoAltTypeIndex);
            ResourceData alted = readBlobInfo(cursor, "recoalt_length", "recoalt_hash");
            if (alted != null) {
                switch (recoAltType) {
                case 1:
                    resource.setRecognition(alted);
                    break;
                case 2:
                case 3:
                    resource.setAlternateData(alted);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown recoalt-type: " + recoAltType);
                }
            }
        }

        // Attributes
        ResourceAttributes attributes = new ResourceAttributes();
        String sourceUrl = getStringOrNull(cursor, "source_url");
        if (sourceUrl != null) {
            attributes.setSourceUrl(sourceUrl);
        }
        index = getColumnIndexIfPresent(cursor, "timestamp");
        if (index >= 0) {
            attributes.setTimestamp(cursor.getLong(index));
        }
        index = getColumnIndexIfPresent(cursor, "latitude");
        if (index >= 0) {
            attributes.setLatitude(cursor.getDouble(index));
        }
        index = getColumnIndexIfPresent(cursor, "longitude");
        if (index >= 0) {
            attributes.setLongitude(cursor.getDouble(index));
        }
        index = getColumnIndexIfPresent(cursor, "altitude");
        if (index >= 0) {
            attributes.setAltitude(cursor.getDouble(index));
        }
        String cameraMake = getStringOrNull(cursor, "camera_make");
        if (cameraMake != null) {
            attributes.setCameraMake(cameraMake);
        }
        String cameraModel = getStringOrNull(cursor, "camera_model");
        if (cameraModel != null) {
            attributes.setCameraModel(cameraModel);
        }
        String filename = getStringOrNull(cursor, "filename");
        if (filename != null) {
            attributes.setFileName(filename);
        }
        index = getColumnIndexIfPresent(cursor, "attachment");
        if (index >= 0) {
            attributes.setAttachment(cursor.getInt(index) != 0);
        }
        ApplicationData appData = new ApplicationData();
        attributes.setApplicationData(appData);
        resource.setAttributes(attributes);

        // Client Resource specific
        if (resource instanceof ClientResource) {
            ClientResource clientResource = (ClientResource) resource;
            index = getColumnIndexIfPresent(cursor, "_id");
            if (index >= 0) {
                clientResource.setLocalId(cursor.getLong(index));
            }
            index = getColumnIndexIfPresent(cursor, "dirty");
            if (index >= 0) {
                clientResource.setReference(DirtyState.fromValue(cursor.getInt(index)));
            }
            index = getColumnIndexIfPresent(cursor, "forward_ref");
            if (index >= 0) {
                clientResource.setForwardReference(0 != cursor.getInt(index));
            }
            index = getColumnIndexIfPresent(cursor, "note_id");
            if (index >= 0) {
                clientResource.setNoteId(cursor.getLong(index));
            }
            index = getColumnIndexIfPresent(cursor, "res_cached");
            if (index >= 0) {
                clientResource.setResourceCached(0 != cursor.getInt(index));
            }
            index = getColumnIndexIfPresent(cursor, "recoalt_cached");
            if (index >= 0) {
                clientResource.setRecoAltCached(0 != cursor.getInt(index));
            }
        }
    }

    /**
     * Logs at warning level, but only when INFO logging is enabled for the tag.
     */
    private static void logResourceWarning(String format, Object... args) {
        if (Log.isLoggable("ResourceDao", Log.INFO)) {
            Log.w("ResourceDao", String.format(format, args));
        }
    }

    /**
     * Logs the formatted message as a warning and returns it, so the caller can reuse it as an
     * exception message.
     */
    private static String formatResourceWarning(String format, Object... args) {
        String message = String.format(format, args);
        Log.w("ResourceDao", message);
        return message;
    }
}
