package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.api.type.Note;
import com.evernote.api.type.Resource;
import com.evernote.api.type.ResourceData;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.network.DigestWriter;
import com.evernote.codec.ByteCodec;

import java.io.Reader;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

public class NoteUploadHelper {

    protected static volatile int logLevel = Log.DEBUG;

    /**
     * Fills the given note from the current cursor row and collects its dirty resources.
     */
    static void fillNoteFromCursor(SQLiteDatabase db, Cursor cursor, NoteDao noteDao, Map dirtyResources,
            ClientNote current, AndroidClientDao daoFactory, ContentWriter contentWriter) {
        // The caller must place the cursor on a row; this method reads that row but never moves
        // the cursor.
        if (cursor.isAfterLast()) {
            Log.w("NoteUploadIter", "No next row exists");
            throw new IllegalStateException("No next row exists");
        }

        // Marking the note clean, marking resources cleaning and rewriting content share one
        // transaction. Any exception is logged and rethrown, and because the transaction is
        // then not marked successful, all of it is rolled back.
        db.beginTransaction();
        try {
            current.reset();
            noteDao.fillNoteFromCursor(db, current, cursor, false, false, false);
            long localId = current.getLocalId();
            logDebug("NoteUploadIter.fillNoteFromCursor note(%s)", current);

            noteDao.markNoteCleaning(db, current.getLocalId());

            // Read dirty resources for this note.
            dirtyResources.clear();
            // The map is keyed by the same hash string updateAfterOp computes from the server's
            // resources, so both must use the same function. Two dirty resources with equal hashes
            // keep only the last one.
            // The note's own resources: a contact's getResources answers its attachments.
            Iterator iter = current.getResourcesIterator();
            if (iter != null) {
                ClientResource cres;
                ResourceDao resDao = null;
                while (iter.hasNext()) {
                    Resource res = (Resource) iter.next();
                    // The exception is caught below, logged and rethrown to the caller once the
                    // transaction is rolled back.
                    if (!(res instanceof ClientResource)) {
                        final String msg = "Note has non-client Resources: " + res.getClass().getName();
                        Log.w("NoteUploadIter", msg);
                        throw new IllegalArgumentException(msg);
                    }
                    cres = (ClientResource) res;
                    if (cres.getReference() == DirtyState.CLEAN || cres.getData() == null) {
                        continue;
                    }
                    if (resDao == null) {
                        resDao = daoFactory.getAndroidResourceDao();
                    }
                    // Here we have a dirty Resource, mark it cleaning
                    resDao.markResourceCleaning(db, cres.getLocalId());
                    String hash = ByteCodec.toHex(cres.getData().getBodyHash());
                    logDebug("NoteUploadIter.fillNoteFromCursor hash(%s) is dirty resource(%s)", hash, cres);
                    dirtyResources.put(hash, cres);
                    // The service gets the body itself, read from the resource's local file.
                    ResourceData data = new ResourceData(cres.getData());
                    data.setBody(cres.getData().getBody());
                    cres.setData(data);
                }
            }

            // Do we have a content writer? If so, let it write the dirty
            // content and store the resulting content hash.
            if (contentWriter != null && current.getClientStatus() == 4) {
                // The writer must run before the read below, which then picks up the freshly
                // written content along with its updated hash and length.
                logDebug("NoteUploadIter.fillNoteFromCursor: have contentWriter");
                DigestWriter writer = noteDao.openContentWriter(localId);
                contentWriter.writeContent(current, writer);
                NoteDao.updateContentHash(db, localId, writer.getHashBytes(), (int) writer.getCount(), false);
            }

            // read the content of the note if dirty
            if (current.getClientStatus() == 4) {
                // read() returns -1 at end of stream and may return 0, so the loop runs until -1;
                // 2500 chars arrive as 1024, 1024 and 452.
                char[] buffer = new char[1024];
                int bytesRead;

                StringBuilder tmpContent = new StringBuilder();
                Reader tmp = noteDao.openContentReader(localId);
                try {
                    do {
                        bytesRead = tmp.read(buffer);
                        if (bytesRead > 0) {
                            tmpContent.append(buffer, 0, bytesRead);
                        }
                    } while (bytesRead >= 0);

                    current.setContent(tmpContent.toString());
                } finally {
                    tmp.close();
                    logDebug("NoteUploadIter.fillNoteFromCursor reading ended, size(%d)", tmpContent.length());
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("NoteUploadIter", "Error", ex);
            throw new RuntimeException(ex);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Callback to update the database after the server call.
     */
    static void updateAfterOp(SQLiteDatabase db, AndroidClientDao daoFactory,
            Note n, long localId, boolean setGuid, Map dirtyResources)
                    throws EntityFailureException, SQLException {
        // For all operations, update USN and clean dirty flag
        NoteDao noteDao = daoFactory.getAndroidNoteDao();
        ResourceDao resDao = null;
        // The resource DAO is fetched only when resources were collected; with none, the resource
        // loop below is skipped.
        if (dirtyResources.size() > 0) {
            resDao = daoFactory.getAndroidResourceDao();
        }
        // Note and resource updates share one transaction and exceptions propagate, so a failed
        // resource update also undoes the note update.
        db.beginTransaction();
        try {
            logDebug("NoteUploadIter.updateAfterOp on note(%d) usn(%d) guid(%s)",
                    localId, n.getUpdateSequenceNum(), n.getGuid());
            // With setGuid false, null is passed instead of the server's value.
            noteDao.updateAfterUpload(db, localId, n.getUpdateSequenceNum(), setGuid ? n.getGuid() : null);

            // grab any newly-assigned USNs
            if (resDao != null && n.hasResources()) {
                ClientResource oldRes;
                Iterator iter = n.getResourcesIterator();
                logDebug("NoteUploadIter.updateAfterOp iterating over %d resources",
                        n.getResourcesSize());
                String hexHash;
                while (iter.hasNext()) {
                    Resource nres = (Resource) iter.next();
                    if (!nres.hasData() || !nres.getData().hasBodyHash()) {
                        logDebug("NoteUploadIter.updateAfterOp resource(%s) has no body hash",
                                nres.getGuid());
                        continue;
                    }
                    hexHash = ByteCodec.toHex(nres.getData().getBodyHash());
                    // Server resources are matched to local ones only by hash; one without a match
                    // is left unchanged.
                    oldRes = (ClientResource) dirtyResources.get(hexHash);
                    if (oldRes != null) {
                        logDebug("NoteUploadIter.updateAfterOp updating resource(%d) guid(%s) usn(%d)",
                                oldRes.getLocalId(), nres.getGuid(), nres.getUpdateSequenceNum());

                        logDebug(nres.toString());

                        resDao.updateResourceFromSync(db, oldRes, nres);
                    } else {
                        logDebug("NoteUploadIter.updateAfterOp resource(%s) hash(%s) needs no after-op update",
                                nres.getGuid(), hexHash);
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static void logDebug(String s, Object... args) {
        if (logLevel <= Log.DEBUG) {
            Log.d("NoteUploadIter", args.length == 0 ? s : String.format(s, args));
        }
    }

    /**
     * Content length plus the bodies of resources whose usn is not positive, summed as long.
     * Content 1000 with resources of 500 (usn 0) and 700 (usn 12) gives 1500.
     */
    protected static long getUploadSize(ClientNote currentNote) {
        long curSize = currentNote.getContentLength();
        // Get the sum of all resource bodies (but not for notes already sync-ed once)
        Iterator iter = currentNote.getResourcesIterator();
        while (iter != null && iter.hasNext()) {
            Resource resource = (Resource) iter.next();
            if (resource.getUpdateSequenceNum() <= 0) {
                curSize = (curSize + resource.getData().getSize());
            }
        }
        return curSize;
    }
}
