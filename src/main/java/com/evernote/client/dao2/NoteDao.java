/*
 * Stores notes in a local SQLite "notes" table and keeps each note's ENML body in a content.enml
 * file inside an "n<id>" directory under the session's data directory; it also serves the sync
 * engine through the SyncSource callbacks. Local edits go through createNote and updateNote, which
 * mark rows dirty, while the sync paths (createFromSync, syncUpdate, resolveConflict,
 * exists/expungeByGuid) write to the sync database. buildNoteValues turns a Note into column
 * values and fillNoteFromCursor turns a row back into a ClientNote, and both reach tags,
 * application data, classifications and resources through helper DAOs taken from dbHelper. Body
 * files are written through DigestWriter, and its hash and count end up in content_hash and
 * content_length. Most writes open their own transaction, so when called inside a caller's
 * transaction they join it, and a failure anywhere rolls the whole operation back.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.api.type.NoteFilter;
import com.evernote.api.type.NoteList;
import com.evernote.api.type.ApplicationData;
import com.evernote.api.type.Note;
import com.evernote.api.type.NoteAttributes;
import com.evernote.api.type.NoteSortOrder;
import com.evernote.codec.ByteCodec;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao.SyncSource;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.session.SessionManager;
import com.evernote.client.sync.engine.CreateSource;
import com.evernote.client.sync.engine.ExpungeSource;
import com.evernote.client.sync.engine.SyncEntityState;
import com.evernote.client.sync.engine.SyncState;
import com.evernote.client.sync.engine.UpdateSource;
import com.evernote.client.network.DigestWriter;
import com.evernote.client.network.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * The SyncSource callbacks below take Object and cast it to Note, so passing any other type fails
 * with ClassCastException. Each of them delegates to one of the typed methods further down.
 */
public class NoteDao extends EntityDao implements SyncSource {
    /**
     * Controls the private log helpers: logDebug acts at 3 or lower and logInfo at 4 or lower, so
     * the default of 3 enables both. logWarning ignores this level.
     */
    protected static volatile int logLevel = 3;
    /**
     * Yields one row when at least one note references the notebook and no rows otherwise.
     * hasNotesInNotebook therefore only needs the cursor's row count.
     */
    protected static final String existsQuery = String.format("SELECT 1 WHERE EXISTS (SELECT 1 FROM %s WHERE NOTEBOOK_ID=?)", new Object[]{"notes"});
    /**
     * Expands to "usn=0 and notebook_id in (select notebooks._id from notebooks where
     * <zombieClause>)". It matches never-synced notes that sit in any notebook matching
     * NotebookDao.zombieClause, and moveNewNotesFromZombie uses it as the where clause.
     */
    protected static final String purgeClause = String.format("%1$s=0 and %2$s in (select %3$s.%4$s from %3$s where %5$s)", new Object[]{"usn", "notebook_id", "notebooks", "_id", NotebookDao.zombieClause});
    /**
     * Returns a single row whose first column is the count; countNotesInNotebook reads column 0.
     */
    protected static final String countQuery = String.format("SELECT COUNT(*) FROM %s WHERE NOTEBOOK_ID=?", new Object[]{"notes"});

    @Override
    public final int getPosition(Object note) {
        return getContentLength((Note) note);
    }

    @Override
    public void applyUpdate(Object note, String str) throws MediaStateException, SQLException {
        syncUpdate((Note) note);
    }

    @Override
    public final byte[] getHash(Object note) {
        return getContentHash((Note) note);
    }

    @Override
    public final int getUpdateSequenceNum(Object note) {
        return getUsn((Note) note);
    }

    @Override
    public final String getGuid(Object note) {
        return guidOf((Note) note);
    }

    @Override
    public boolean isExpunged(Object note) {
        return false;
    }

    @Override
    public void create(Object note) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        createFromSync((Note) note);
    }

    @Override
    public final void resolveConflict(Object note) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        resolveSyncConflict((Note) note);
    }

    public NoteDao(AndroidClientDao androidClientDao) {
        super(androidClientDao);
    }

    @Override
    public String getContentType() {
        return "Note";
    }

    /**
     * Static accessors used by the SyncSource adapters above.
     */
    public static int getUsn(Note note) {
        return note.getUpdateSequenceNum();
    }

    public static String guidOf(Note note) {
        return note.getGuid();
    }

    @Override
    public final boolean tryMerge(String guid, SyncEntityState syncEntityState) {
        logDebug("NoteDao.queryClientEntitySyncData: called with guid(%s)", guid);
        String[] columns = new String[]{"usn", "dirty", "status", "content_length", "content_hash", "content_class"};
        Cursor cursor = null;
        try {
            cursor = query(this.dbHelper.getSyncDb(), "notes", columns, "guid=?", new String[]{guid}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("content_length");
            // A NULL content_length counts as 0, which sends the row down the branch without
            // length and hash.
            int contentLength = cursor.isNull(columnIndexOrThrow) ? 0 : cursor.getInt(columnIndexOrThrow);
            columnIndexOrThrow = cursor.getColumnIndexOrThrow("content_class");
            String contentClass = cursor.isNull(columnIndexOrThrow) ? null : cursor.getString(columnIndexOrThrow);
            if (contentLength <= 0 || (status != 4 && status != 3)) {
                syncEntityState.set(cursor.getInt(cursor.getColumnIndexOrThrow("usn")), !isClean(cursor), contentClass, 0, null);
            } else {
                byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow("content_hash"));
                syncEntityState.set(cursor.getInt(cursor.getColumnIndexOrThrow("usn")), !isClean(cursor), contentClass, contentLength, blob);
            }
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ClientNote getNoteByGuid(String guid) throws MediaStateException, EntityFailureException {
        // Returns null when no row has this guid. It uses the writable database rather than the
        // sync one.
        return findNoteByGuid(this.dbHelper.getWritableDb(), guid);
    }

    public ClientNote findNoteByGuid(SQLiteDatabase db, String guid) throws MediaStateException, EntityFailureException {
        // readFirstNote closes the cursor, so the caller does not own it.
        return readFirstNote(db, query(db, "notes", null, "guid=?", new String[]{guid}, null));
    }

    public ClientNote getNoteById(long noteId) throws MediaStateException, EntityFailureException {
        return getNoteById(this.dbHelper.getWritableDb(), noteId);
    }

    public ClientNote getNoteById(SQLiteDatabase db, long noteId) throws MediaStateException, EntityFailureException {
        // The id is bound as a string argument; SQLite's type affinity lets it match the integer
        // _id column.
        return readFirstNote(db, query(db, "notes", null, "_id=?", new String[]{Long.toString(noteId)}, null));
    }

    public final ClientNote readNote(Cursor cursor) throws MediaStateException, EntityFailureException {
        // Reads the cursor's current row, which must already be positioned. The cursor stays open
        // and remains the caller's to close.
        return readNote(this.dbHelper.getWritableDb(), cursor, true);
    }

    /**
     * The flag is passed as the last argument of fillNoteFromCursor, where true lets a resource
     * without a guid point at a data file that does not exist yet.
     */
    public ClientNote readNote(SQLiteDatabase db, Cursor cursor, boolean z) throws MediaStateException, EntityFailureException {
        ClientNote clientNote = new ClientNote();
        fillNoteFromCursor(db, clientNote, cursor, true, true, z);
        return clientNote;
    }

    public final Cursor queryAllNotes() throws MediaStateException {
        // Returns an open cursor over every note row; the caller must close it.
        return queryAll(this.dbHelper.getWritableDb(), "notes");
    }

    public final long getNoteIdByGuid(SQLiteDatabase db, String guid) {
        // A negative result means no row has the guid, which is how deleteContent and
        // downloadContent test it.
        return findIdByGuid(db, "notes", guid);
    }

    public final long getNoteIdByGuid(String guid) throws MediaStateException {
        return findIdByGuid(this.dbHelper.getWritableDb(), "notes", guid);
    }

    public final boolean hasNotesInNotebook(long notebookId) throws MediaStateException {
        // Stays false when rawQuery returns null; the cursor is closed whenever one was returned.
        boolean z = false;
        Cursor rawQuery = this.dbHelper.getWritableDb().rawQuery(existsQuery, new String[]{Long.toString(notebookId)});
        if (rawQuery != null) {
            try {
                if (rawQuery.getCount() > 0) {
                    z = true;
                }
            } finally {
                rawQuery.close();
            }
        }
        return z;
    }

    public final int countNotesInNotebook(long notebookId) throws MediaStateException {
        // Returns 0 when the cursor is null or empty.
        int i = 0;
        Cursor rawQuery = this.dbHelper.getWritableDb().rawQuery(countQuery, new String[]{Long.toString(notebookId)});
        if (rawQuery != null) {
            try {
                if (rawQuery.moveToFirst()) {
                    i = rawQuery.getInt(0);
                }
            } finally {
                rawQuery.close();
            }
        }
        return i;
    }

    /**
     * Searches the server for notes whose content class starts with the prefix; for example,
     * prefix "abc" becomes the search words "contentclass:abc*". Results are ordered by update
     * sequence number and include all matching notes. No match throws EntityFailureException, and
     * more than one match only logs a warning before returning the full list.
     */
    public static List findProfileNotes(NoteStoreClient noteStoreClient, String contentClassPrefix) throws EntityFailureException {
        NoteFilter noteFilter = new NoteFilter();
        String words = "contentclass:" + contentClassPrefix + "*";
        noteFilter.setWords(words);
        noteFilter.setOrder(NoteSortOrder.UPDATE_SEQUENCE_NUMBER.getValue());
        noteFilter.setIncludeAll(true);
        NoteList noteList = noteStoreClient.findNotes(noteFilter);
        // A list without a total is treated as 0 and so takes the EntityFailureException branch.
        int total = noteList.hasTotal() ? noteList.getTotal() : 0;
        if (total > 1) {
            Log.w("NoteDao", "There seems to be > 1 active profile note.  count=" + noteList.getTotal());
        } else if (total == 0) {
            throw new EntityFailureException("Note.contentClass", words);
        }
        // A positive total with an empty or null note list is reported as an inconsistent server
        // answer.
        if (noteList.getNotesSize() == 0 || noteList.getNotes() == null) {
            throw new IllegalStateException("Sanity check failed on noteList");
        }
        return noteList.getNotes();
    }

    private ClientNote readFirstNote(SQLiteDatabase db, Cursor cursor) throws MediaStateException, EntityFailureException {
        // Returns null for a null or empty cursor, and otherwise builds the first row with every
        // tolerance flag of fillNoteFromCursor set. The finally block closes the cursor on every
        // path, including when the build throws.
        ClientNote clientNote;
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            clientNote = new ClientNote();
            fillNoteFromCursor(db, clientNote, cursor, true, true, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return clientNote;
    }

    private long insertNote(SQLiteDatabase db, ClientNote clientNote) throws SQLException {
        // Inserts the row and its tag links as one unit. Tags are set from local tag ids, not
        // guids, and only when the note carries tag ids.
        db.beginTransaction();
        long insertOrThrow;
        try {
            // Passing true includes guid and usn in the column values.
            ContentValues buildNoteValues = buildNoteValues(db, clientNote, true);
            logDebug("Creating note(%s) values(%s)", clientNote, buildNoteValues.toString());
            // insertOrThrow throws on a constraint violation, so no -1 row id can reach the tag
            // step.
            insertOrThrow = db.insertOrThrow("notes", null, buildNoteValues);
            if (clientNote.hasTagIds()) {
                setNoteTags(db, insertOrThrow, clientNote.getTagIterator());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return insertOrThrow;
    }

    private void writeContent(SQLiteDatabase db, long noteId, String content) throws EntityFailureException, IOException, NoSuchAlgorithmException {
        // Writes the body through a buffered DigestWriter, then stores the writer's hash and count
        // in the row without changing its dirty flag. If any step fails, the partly written
        // content.enml is deleted and the exception is rethrown. The transaction the caller opened
        // then rolls back the row changes.
        LoginInfo loginInfo = this.dbHelper.getSession();
        File file = new File(loginInfo.getDataDir());
        DigestWriter openContentWriter = openContentWriter(file, noteId, true);
        try {
            openContentWriter.write(content);
            // Closing first flushes the 2048-character buffer, so the file is complete before its
            // hash and length are recorded.
            openContentWriter.close();
            // The count is narrowed to int to fit the content_length column value.
            updateContentHash(db, noteId, openContentWriter.getHashBytes(), (int) openContentWriter.getCount(), false);
        } catch (Exception e) {
            try {
                // A second close failure is ignored so that the original exception is the one
                // rethrown.
                openContentWriter.close();
            } catch (Exception e2) {
            }
            // Resolves the same "n<id>/content.enml" path that openContentWriter created.
            File noteDir = getNoteDir(file, noteId);
            File file2 = new File(noteDir, "content.enml");
            if (file2.exists()) {
                file2.delete();
            }
            throw e;
        }
    }

    /**
     * Inserts a new local note: dirty, usn 0 (never synced) and status 4. A null content inserts the
     * row without a content file. All steps run in one transaction, and on Android a nested
     * transaction that ends unsuccessfully rolls back this outer one as well.
     */
    protected final void createNote(SQLiteDatabase db, ClientNote clientNote, String content) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        clientNote.setReference(DirtyState.DIRTY);
        clientNote.setUpdateSequenceNum(0);
        clientNote.setClientStatus(4);
        if (content != null) {
            // These are provisional values taken from the string; when content is present,
            // writeContent later replaces them with the DigestWriter's hash and count.
            clientNote.setContentLength(content.length());
            clientNote.setContentHash(ByteCodec.md5Utf8(content));
        }
        // Truncates to whole seconds while keeping milliseconds as the unit; for example, 1234567
        // ms becomes 1234000.
        long currentTimeMillis = (System.currentTimeMillis() / 1000) * 1000;
        // A creation time set by the caller is kept, while the updated time is always reset to
        // now.
        if (!clientNote.hasCreated()) {
            clientNote.setCreated(currentTimeMillis);
        }
        clientNote.setUpdated(currentTimeMillis);
        db.beginTransaction();
        try {
            // Without a notebook id or guid, buildNoteValues would throw "Notebook ID is
            // required", so the default notebook is filled in first.
            if (!clientNote.hasNotebookId() && !clientNote.hasNotebookGuid()) {
                NotebookDao notebookDao = this.dbHelper.getAndroidNotebookDao();
                if (notebookDao == null) {
                    throw new IllegalArgumentException("Require default notebook or NotebookDao");
                }
                clientNote.setNotebookId(notebookDao.getDefaultNotebookId(db));
            }
            long insertNote = insertNote(db, clientNote);
            // The local id must be set before the content, app data and classifications are saved,
            // because they are keyed by it.
            clientNote.setLocalId(insertNote);
            if (content != null) {
                writeContent(db, insertNote, content);
            }
            saveNoteAppData(db, insertNote, clientNote);
            saveClassificationsFromNote(db, insertNote, clientNote);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public final void createEmptyNote(ClientNote clientNote) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        // Creates a note whose body is an empty en-note document, which goes through the same
        // hashing and file writing as any other content.
        createNote(this.dbHelper.getWritableDb(), clientNote, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note></en-note>");
    }

    protected long insertSyncNote(SQLiteDatabase db, Note note) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        // Maps a server note to a new row. Status and dirty are then forced to 2 and CLEAN, so the
        // row is not picked up by the upload iterators. Tags are matched by guid, and missing tags
        // are created. Resources are reconciled through a ClientNote wrapper that carries the
        // resolved notebook id.
        ContentValues buildNoteValues = buildNoteValues(db, note, true);
        // Overrides any status and dirty values that buildNoteValues may have taken from a
        // ClientNote.
        buildNoteValues.put("status", Integer.valueOf(2));
        buildNoteValues.put("dirty", Integer.valueOf(DirtyState.CLEAN.getValue()));
        db.beginTransaction();
        long insertOrThrow;
        try {
            insertOrThrow = db.insertOrThrow("notes", null, buildNoteValues);
            if (note.hasTagGuids()) {
                replaceNoteTags(db, insertOrThrow, note.getTagGuidsIterator());
            }
            saveNoteAppData(db, insertOrThrow, note);
            saveClassificationsFromNote(db, insertOrThrow, note);
            ResourceDao resourceDao2 = this.dbHelper.getAndroidResourceDao();
            if (resourceDao2 != null) {
                // buildNoteValues throws when it cannot resolve a notebook, so this check only
                // guards against that column being missing.
                Long asLong = buildNoteValues.getAsLong("notebook_id");
                if (asLong == null) {
                    throw new IllegalStateException("NOTEBOOK_ID not found in content values!");
                }
                // The final null argument is passed through to applyResourceChanges unchanged.
                resourceDao2.applyResourceChanges(db, resourceDao2.computeResourceChanges(db, insertOrThrow, new ClientNote(note, DirtyState.CLEAN, asLong.longValue())), null);
            } else {
                logDebug("No ResourceDao defined", new Object[0]);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return insertOrThrow;
    }

    public void createFromSync(Note note) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        // Runs on the sync database, not the writable one.
        insertSyncNote(this.dbHelper.getSyncDb(), note);
    }

    /**
     * Moves only notes that were never synced (usn=0) and have local changes out of notebook notebookId
     * into the default notebook. Synced notes stay where they are.
     */
    public final void moveNotesFromZombie(SQLiteDatabase db, long notebookId) throws EntityFailureException {
        db.beginTransaction();
        try {
            NotebookDao notebookDao = this.dbHelper.getAndroidNotebookDao();
            if (notebookDao == null) {
                throw new IllegalArgumentException("Require default notebook or NotebookDao");
            }
            // The default notebook is looked up inside the transaction, so the lookup and the move
            // see the same state.
            long defaultNotebookId = notebookDao.getDefaultNotebookId(db);
            ContentValues contentValues = new ContentValues();
            contentValues.put("notebook_id", Long.valueOf(defaultNotebookId));
            String.format("%d note(s) was(were) moved from zombie notebook(%d) to notebook(%d)", new Object[]{Integer.valueOf(db.update("notes", contentValues, "(usn=0 AND dirty!=0 AND notebook_id=?)", new String[]{Long.toString(notebookId)})), Long.valueOf(notebookId), Long.valueOf(defaultNotebookId)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void updateNoteBody(SQLiteDatabase db, ClientNote clientNote, boolean z, boolean z2, boolean z3) {
        // The first flag stamps a new updated time, the second reconciles resources, and the third
        // includes guid and usn in the written values. The note must already have a local id. An
        // update that matches no row throws SQLException and rolls back. Every throwable, checked
        // or not, leaves through sneakyThrow.
        try {
            if (clientNote == null || !clientNote.hasLocalId()) {
                logDebug("updateBody param check failed on cn(%s)", clientNote);
                throw new IllegalArgumentException("Require client note and ID");
            }
            long e = clientNote.getLocalId();
            if (z) {
                // Uses the same whole-second truncation as createNote.
                clientNote.setUpdated((System.currentTimeMillis() / 1000) * 1000);
            }
            db.beginTransaction();
            try {
                ContentValues buildNoteValues = buildNoteValues(db, clientNote, z3);
                logDebug("updateBody called with cn(%s), found values(%s)", clientNote, buildNoteValues);
                // Only rows that exist can be updated; a note whose local row is gone fails here
                // before tags or resources are touched.
                if (db.update("notes", buildNoteValues, "_id=?", new String[]{Long.toString(e)}) <= 0) {
                    String format = String.format("Failed update of note(%d)", new Object[]{Long.valueOf(e)});
                    logInfo(format, new Object[0]);
                    throw new SQLException(format);
                }
                // A note without tag ids leaves the existing tag links unchanged instead of
                // clearing them.
                if (clientNote.hasTagIds()) {
                    setNoteTags(db, e, clientNote.getTagIterator());
                } else {
                    logDebug("updateBody: skipping tag assocation update", new Object[0]);
                }
                saveNoteAppData(db, clientNote.getLocalId(), clientNote);
                saveClassificationsFromNote(db, clientNote.getLocalId(), clientNote);
                if (z2) {
                    ResourceDao resourceDao2 = this.dbHelper.getAndroidResourceDao();
                    if (resourceDao2 != null) {
                        // Computes the difference between the note's resources and the stored
                        // ones, then applies it inside this transaction.
                        ResourceUpdateData computeResourceChanges = resourceDao2.computeResourceChanges(db, e, clientNote);
                        logDebug("updateBody: " + computeResourceChanges, new Object[0]);
                        resourceDao2.applyResourceChanges(db, computeResourceChanges, null);
                    } else {
                        logDebug("No ResourceDao defined", new Object[0]);
                    }
                }
                // The cached thumbnail was built from the old state of the note, so it is dropped
                // on every body update.
                ThumbnailCache thumbnailCache = getDao().getThumbnailCache();
                if (thumbnailCache != null) {
                    thumbnailCache.deleteThumbnail(e);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Accepts only statuses 1 to 5 and throws IllegalArgumentException for any other value.
     * Exactly one row must change: zero rows throws EntityFailureException and more than one
     * throws IllegalStateException, and in both cases the transaction rolls back.
     */
    protected static void setNoteStatus(SQLiteDatabase db, long noteId, int i) throws EntityFailureException {
        if (i == 1 || i == 4 || i == 2 || i == 3 || i == 5) {
            String[] whereArgs = new String[]{Long.toString(noteId)};
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", Integer.valueOf(i));
            db.beginTransaction();
            try {
                // The parameter is reused to hold the number of updated rows.
                i = db.update("notes", contentValues, "_id=?", whereArgs);
                if (i > 1) {
                    throw new IllegalStateException("Internal Error: Updated > 1 row!");
                } else if (i == 0) {
                    throw new EntityFailureException("Note.id", Long.toString(noteId));
                } else {
                    db.setTransactionSuccessful();
                }
            } finally {
                db.endTransaction();
            }
        } else {
            throw new IllegalArgumentException("Invalid state: " + i);
        }
    }

    private void setNoteStatusInactive(long noteId) throws MediaStateException, EntityFailureException {
        // Status 2 is what deleteContent and insertSyncNote also write, and downloadNote uses this
        // method on failure.
        setNoteStatus(this.dbHelper.getWritableDb(), noteId, 2);
    }

    public final void markNoteDirty(SQLiteDatabase db, long noteId) throws EntityFailureException {
        // Marks the row dirty through the inherited setDirtyById, so the sync iterators pick it
        // up.
        setDirtyById(db, "notes", noteId, DirtyState.DIRTY);
    }

    public final void markNoteDirty(long noteId) throws MediaStateException, EntityFailureException {
        setDirtyById(this.dbHelper.getWritableDb(), "notes", noteId, DirtyState.DIRTY);
    }

    public final void markNoteCleaning(SQLiteDatabase db, long noteId) throws EntityFailureException {
        // Sets the CLEANING state from DirtyState for one row.
        setDirtyById(db, "notes", noteId, DirtyState.CLEANING);
    }

    public final void updateNote(ClientNote clientNote) throws MediaStateException {
        updateNote(this.dbHelper.getWritableDb(), clientNote);
    }

    public final void updateNote(SQLiteDatabase db, ClientNote clientNote) {
        // A local edit: the row is marked dirty, the updated time is stamped, resources are not
        // reconciled and guid and usn are left as stored. A note without a local id is logged with
        // a stack trace and rejected.
        if (clientNote.hasLocalId()) {
            clientNote.setReference(DirtyState.DIRTY);
            updateNoteBody(db, clientNote, true, false, false);
            return;
        }
        IllegalArgumentException illegalArgumentException = new IllegalArgumentException("ClientNote ID required for update");
        Log.w("NoteDao", "ClientNote ID required for update", illegalArgumentException);
        throw illegalArgumentException;
    }

    public void updateAfterUpload(SQLiteDatabase db, long noteId, int newUsn, String newGuid) throws EntityFailureException {
        // Delegates to the inherited update with the table name filled in.
        updateAfterUpload(db, "notes", noteId, newUsn, newGuid);
    }

    /**
     * Writes the hash and length for one note row and, when markDirty is set, also marks it dirty. A
     * missing row throws EntityFailureException.
     */
    public static void updateContentHash(SQLiteDatabase db, long noteId, byte[] hash, int length, boolean markDirty) throws EntityFailureException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("content_hash", hash);
        contentValues.put("content_length", Integer.valueOf(length));
        if (markDirty) {
            // SQLite binds a Boolean as the integer 1, which the dirty!=0 filters of the iterators
            // treat as dirty.
            contentValues.put("dirty", Boolean.valueOf(true));
        }
        db.beginTransaction();
        try {
            // An update that matches no row throws, which marks the transaction unsuccessful.
            if (db.update("notes", contentValues, "_id=?", new String[]{Long.toString(noteId)}) == 0) {
                throw new EntityFailureException("Note.id", Long.toString(noteId));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    protected ClientNote syncUpdateNote(SQLiteDatabase db, Note note) throws MediaStateException, SQLException {
        // Overwrites the local row that has the server note's guid. An unknown notebook guid gets
        // a placeholder notebook row, and a row whose status is 1 moves to status 2. For other
        // rows, status is written only if the ClientNote already carries one. The body is then
        // written clean, without a new updated time, with resources reconciled and with guid and
        // usn included.
        if (!note.hasNotebookGuid()) {
            throw new IllegalArgumentException("syncUpdate requires notebook guid");
        }
        String[] whereArgs = new String[]{note.getGuid()};
        db.beginTransaction();
        ClientNote clientNote;
        try {
            // getOrCreateNotebookId joins this transaction, so a later failure also undoes any
            // placeholder notebook it inserted.
            clientNote = new ClientNote(note, DirtyState.CLEAN, getOrCreateNotebookId(db, note.getNotebookGuid()));
            Cursor cursor = null;
            try {
                cursor = query(db, "notes", new String[]{"_id", "status"}, "guid=?", whereArgs, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    // A placeholder row from createForwardReference carries the guid, so it counts
                    // as an existing note here.
                    throw new IllegalStateException("Unable to find note for syncUpdate: " + note.getGuid());
                }
                if (cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 1) {
                    clientNote.setClientStatus(2);
                }
                long noteId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                clientNote.setLocalId(noteId);
                if (note.hasTagGuids()) {
                    // Tags are matched by guid and missing tags are created before the body
                    // update.
                    replaceNoteTags(db, noteId, note.getTagGuidsIterator());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            clientNote.setReference(DirtyState.CLEAN);
            updateNoteBody(db, clientNote, false, true, true);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return clientNote;
    }

    public void syncUpdate(Note note) throws MediaStateException, SQLException {
        // Runs on the sync database.
        syncUpdateNote(this.dbHelper.getSyncDb(), note);
    }

    @Override
    public boolean exists(String guid) throws MediaStateException, EntityFailureException {
        return expungeByGuid(this.dbHelper.getSyncDb(), guid);
    }

    public boolean expungeByGuid(SQLiteDatabase db, String guid) throws MediaStateException, EntityFailureException {
        // A missing guid commits an empty transaction and returns false. A dirty row is converted
        // to a new note, and a clean row is fully deleted with its tags, resources, thumbnails and
        // files. Every throwable leaves through sneakyThrow.
        try {
            String[] whereArgs = new String[]{guid};
            db.beginTransaction();
            try {
                Cursor cursor = null;
                long noteId;
                boolean dirty;
                try {
                    cursor = query(db, "notes", new String[]{"_id", "dirty"}, "guid=?", whereArgs, null);
                    if (cursor == null || !cursor.moveToFirst()) {
                        db.setTransactionSuccessful();
                        return false;
                    }
                    noteId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow("dirty");
                    // A NULL dirty value counts as clean, so such a row is deleted rather than
                    // converted.
                    dirty = !cursor.isNull(columnIndexOrThrow) && cursor.getInt(columnIndexOrThrow) != 0;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // A note with local changes is kept as a new, unsynced note instead of being removed.
                if (dirty) {
                    convertToNewNote(db, "guid=?", whereArgs);
                } else {
                    expungeNote(db, noteId);
                }
                db.setTransactionSuccessful();
                return true;
            } finally {
                db.endTransaction();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final boolean expungeById(SQLiteDatabase db, long noteId) {
        // Always returns true; a missing row makes expungeNote throw instead.
        expungeNote(db, noteId);
        return true;
    }

    private void expungeNote(SQLiteDatabase db, long noteId) {
        // Removes dependent rows before the note row, then deletes the note directory. The delete
        // must remove exactly one row. A missing directory (FileNotFoundException) is logged and
        // ignored, while any other file error propagates and rolls back the database changes.
        NoteTagsDao tagDao = this.dbHelper.getNoteTagsDao();
        this.dbHelper.getAndroidResourceDao();
        this.dbHelper.getThumbnailCache();
        String[] whereArgs = new String[]{Long.toString(noteId)};
        db.beginTransaction();
        try {
            tagDao.replaceTags(db, noteId, null);
            ResourceDao.deleteResourcesForNote(db, noteId);
            ThumbnailCache.deleteThumbnailsForNote(db, noteId);
            if (db.delete("notes", "_id=?", whereArgs) != 1) {
                throw new IllegalStateException("Failed to update single, known-existing note with noteId " + noteId);
            }
            // The directory is deleted before the transaction commits, so a later commit failure
            // can leave the row without its files.
            File noteDir = getNoteDir(this.dbHelper.getSession(), noteId);
            try {
                FileUtils.deleteRecursive(noteDir, true);
            } catch (Exception e) {
                if (!(e instanceof FileNotFoundException)) {
                    throw e;
                }
                logWarning("%s during expunge %s: %s", e.getClass().getName(), noteDir, e.getMessage());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void convertToNewNote(SQLiteDatabase db, String where, String[] whereArgs) throws EntityFailureException {
        // Turns matching rows into never-synced notes by setting usn to 0 and clearing the guid,
        // and marks their resources dirty. The dirty flag itself is left as it is, so
        // newCreateIterator picks the row up only if it was already dirty. Zero updated rows
        // throws EntityFailureException.
        StringBuilder stringBuilder = new StringBuilder("convertToNewNote whereArgs=");
        // Only the first where argument is logged, and null is logged when there are none.
        stringBuilder.append((whereArgs == null || whereArgs.length == 0) ? null : whereArgs[0]);
        Log.i("NoteDao", stringBuilder.toString());
        ContentValues contentValues = new ContentValues();
        contentValues.put("usn", Integer.valueOf(0));
        contentValues.putNull("guid");
        db.beginTransaction();
        try {
            long findIdWhere = findIdWhere(db, where, whereArgs);
            // Resources are marked dirty only when a matching row exists, and then a resource DAO
            // must be configured.
            if (findIdWhere != -1) {
                AndroidClientDao dao = getDao();
                ResourceDao resourceDao2 = dao != null ? dao.getAndroidResourceDao() : null;
                if (resourceDao2 == null) {
                    throw new IllegalStateException("Don't have a resource DAO");
                }
                ResourceDao.markNoteResourcesDirty(db, findIdWhere);
            }
            if (db.update("notes", contentValues, where, whereArgs) == 0) {
                throw new EntityFailureException("Note.key", String.format("where(%s) args(%s)", new Object[]{where, TextUtils.join(",", whereArgs)}));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private long findIdWhere(SQLiteDatabase db, String where, String[] whereArgs) {
        // Returns the _id of the first matching row, or -1 when none matches.
        Cursor cursor = null;
        try {
            cursor = query(db, "notes", new String[]{"_id"}, where, whereArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }
            return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void convertGuidToNewNote(SQLiteDatabase db, String guid) throws EntityFailureException {
        // Rejects both a null and an empty guid before building the where clause.
        if (TextUtils.isEmpty(guid)) {
            throw new IllegalArgumentException("guid is null in convertToNewNote");
        }
        convertToNewNote(db, "guid=?", new String[]{guid});
    }

    private void resolveSyncConflict(Note note) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        // The local copy is converted first, which clears its guid. After that, only the freshly
        // inserted server copy carries the guid, so guid lookups such as tryMerge resolve to it.
        if (note != null) {
            convertGuidToNewNote(this.dbHelper.getSyncDb(), note.getGuid());
            createFromSync(note);
            return;
        }
        throw new IllegalArgumentException("note is null in syncConflict");
    }

    private static int getContentLength(Note note) {
        // Returns 0 when the note is null or has no length.
        return (note == null || !note.hasContentLength()) ? 0 : note.getContentLength();
    }

    private static byte[] getContentHash(Note note) {
        // Returns null when the note is null or has no hash.
        return (note == null || !note.hasContentHash()) ? null : note.getContentHash();
    }

    protected final boolean deleteContentFile(long noteId) {
        // Returns false when the file is missing and true when it was deleted. A file that exists
        // but cannot be deleted throws IllegalStateException with the logged warning text.
        File noteDir = getNoteDir(this.dbHelper.getSession(), noteId);
        File file = new File(noteDir, "content.enml");
        if (!file.exists()) {
            logInfo("Note content file(%s) doesn't exist", file.getPath());
            return false;
        } else if (file.delete()) {
            return true;
        } else {
            String logWarning = logWarning("Failed to delete note content file(%s), which exists", file.getPath());
            throw new IllegalStateException(logWarning);
        }
    }

    @Override
    public void deleteByGuid(String guid) throws EntityFailureException {
        // Runs on the sync database.
        deleteContent(this.dbHelper.getSyncDb(), guid);
    }

    public void deleteContent(SQLiteDatabase db, String guid) throws EntityFailureException {
        // Keeps the row but sets status 2 and removes its body file. An unknown guid is only
        // logged.
        long noteId = getNoteIdByGuid(db, guid);
        if (noteId < 0) {
            logInfo("Reqest to remove content for note(%s) when doesn't exist", guid);
            return;
        }
        setNoteStatus(db, noteId, 2);
        // The status is written before the file is removed, so if deletion throws, the status
        // change stays in place.
        deleteContentFile(noteId);
    }

    public InputStream openContentStream(long noteId) throws FileNotFoundException {
        // Throws FileNotFoundException when the note has no content.enml; the caller closes the
        // stream.
        LoginInfo loginInfo = this.dbHelper.getSession();
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getDataDir())) {
            throw new IllegalArgumentException("Require data-dir in loginInfo");
        }
        return openContentStream(new File(loginInfo.getDataDir()), noteId);
    }

    public final DigestWriter openContentWriter(long noteId) throws FileNotFoundException, UnsupportedEncodingException, NoSuchAlgorithmException {
        // Creates the note directory if needed and truncates any existing content file, since
        // FileOutputStream opens without append.
        LoginInfo loginInfo = this.dbHelper.getSession();
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getDataDir())) {
            throw new IllegalArgumentException("Require data-dir in loginInfo");
        }
        return openContentWriter(new File(loginInfo.getDataDir()), noteId, true);
    }

    public final Reader openContentReader(long noteId) throws FileNotFoundException, UnsupportedEncodingException {
        // Decodes the body as UTF-8 through a 2048-character buffer.
        LoginInfo loginInfo = this.dbHelper.getSession();
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getDataDir())) {
            throw new IllegalArgumentException("Require data-dir in loginInfo");
        }
        return openContentReader(new File(loginInfo.getDataDir()), noteId);
    }

    public void downloadContent(String guid) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        // Uses the writable database. An unknown guid throws EntityFailureException before any
        // network call. refreshSession runs after every download attempt, successful or not.
        SQLiteDatabase writableDb = this.dbHelper.getWritableDb();
        long noteId = getNoteIdByGuid(writableDb, guid);
        if (noteId >= 0) {
            LoginInfo loginInfo = this.dbHelper.getSession();
            File file = new File(loginInfo.getDataDir());
            NoteStoreClient noteStore = SessionManager.getInstance().getSession(loginInfo).getNoteStore();
            try {
                downloadNote(writableDb, noteStore, file, guid, noteId, true);
            } finally {
                noteStore.refreshSession();
            }
        } else {
            throw new EntityFailureException("Note.guid", guid);
        }
    }

    @Override
    public SyncState getSyncDao() throws MediaStateException {
        // Returns a new download iterator over this DAO on each call.
        return new NoteContentDownloadIterator(this);
    }

    @Override
    public ExpungeSource newExpungeIterator() {
        // Returns null.
        return null;
    }

    @Override
    public UpdateSource newUpdateIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException {
        SQLiteDatabase writableDb = this.dbHelper.getWritableDb();
        Cursor cursor = null;
        try {
            cursor = query(writableDb, "notes", null, "(usn>0 AND dirty!=0) AND (content_class IS NULL OR content_class='')", null, null);
            return new NoteUpdateIterator(cursor, this.dbHelper, null);
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    @Override
    public CreateSource newCreateIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException {
        SQLiteDatabase writableDb = this.dbHelper.getWritableDb();
        Cursor cursor = null;
        try {
            cursor = query(writableDb, "notes", null, "(usn=0 AND dirty!=0) AND (content_class IS NULL OR content_class='')", null, null);
            return new NoteUploadIterator(cursor, this.dbHelper, null);
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public static long createForwardReference(SQLiteDatabase db, String guid) throws SQLException {
        // Inserts a placeholder row for a guid that has no local note yet, with status 1, usn -1,
        // notebook_id -1 and -1 for length and dates. syncUpdateNote later fills the row and moves
        // it to status 2. insert returns -1 on failure, which becomes a SQLException.
        ContentValues contentValues = new ContentValues(10);
        contentValues.put("guid", guid);
        contentValues.put("usn", Integer.valueOf(-1));
        contentValues.put("dirty", Integer.valueOf(0));
        contentValues.put("status", Integer.valueOf(1));
        contentValues.put("notebook_id", Integer.valueOf(-1));
        contentValues.put("title", "");
        contentValues.put("content_length", Integer.valueOf(-1));
        contentValues.put("created", Integer.valueOf(-1));
        contentValues.put("updated", Integer.valueOf(-1));
        long insert = db.insert("notes", null, contentValues);
        if (insert >= 0) {
            return insert;
        }
        throw new SQLException("Failed create of forward reference: " + contentValues);
    }

    private ContentValues buildNoteValues(SQLiteDatabase db, Note note, boolean z) throws SQLException {
        // Builds the column values for a note. When the flag is true, guid and usn are included as
        // well. Numeric fields go through putDoubleOrNull; a long converts to double exactly up to
        // 2^53, which covers millisecond timestamps. The notebook id comes from the ClientNote
        // first, then from the notebook guid (this needs db), and otherwise the call throws.
        ContentValues contentValues = new ContentValues(32);
        if (z) {
            putStringOrNull(contentValues, note.hasGuid(), "guid", note.getGuid());
            putRequiredInt(contentValues, note.hasUpdateSequenceNum(), "usn", note.getUpdateSequenceNum());
        }
        putRequiredString(contentValues, note.hasTitle(), "title", note.getTitle());
        putDoubleOrNull(contentValues, note.hasContentLength(), "content_length", (double) note.getContentLength());
        putBlobOrNull(contentValues, note.hasContentHash(), "content_hash", note.getContentHash());
        putDoubleOrNull(contentValues, note.hasCreated(), "created", (double) note.getCreated());
        putDoubleOrNull(contentValues, note.hasUpdated(), "updated", (double) note.getUpdated());
        logDebug("Deleted(%b):%d, Active(%b):%b", Boolean.valueOf(note.hasDeleted()), Long.valueOf(note.getDeleted()), Boolean.valueOf(note.hasActive()), Boolean.valueOf(note.isActive()));
        // The active and deleted fields must agree: active with deleted>0 throws, and active
        // stores deleted as NULL. Inactive with deleted<0 throws, and otherwise the deleted time
        // is stored. A deleted time without an active flag throws. With neither field set, the
        // deleted column is left out entirely.
        if (note.hasActive()) {
            if (note.isActive()) {
                if (note.hasDeleted() && note.getDeleted() > 0) {
                    throw new IllegalArgumentException("Cannot be active with deleted");
                }
                contentValues.putNull("deleted");
            } else if (note.getDeleted() < 0) {
                throw new IllegalArgumentException("Can't have inactive & deleted<0");
            } else {
                contentValues.put("deleted", Long.valueOf(note.getDeleted()));
            }
        } else if (note.hasDeleted()) {
            throw new IllegalArgumentException("Can't have isSetActive()==false with deleted");
        }
        if (note.hasAttributes()) {
            NoteAttributes attributes = note.getAttributes();
            putDoubleOrNull(contentValues, attributes.hasSubjectDate(), "subject_date", (double) attributes.getSubjectDate());
            putDoubleOrNull(contentValues, attributes.hasLatitude(), "latitude", attributes.getLatitude());
            putDoubleOrNull(contentValues, attributes.hasLongitude(), "longitude", attributes.getLongitude());
            putDoubleOrNull(contentValues, attributes.hasAltitude(), "altitude", attributes.getAltitude());
            putStringOrNull(contentValues, attributes.hasAuthor(), "author", attributes.getAuthor());
            putStringOrNull(contentValues, attributes.hasSource(), "source", attributes.getSource());
            putStringOrNull(contentValues, attributes.hasSourceUrl(), "source_url", attributes.getSourceUrl());
            putStringOrNull(contentValues, attributes.hasSourceApplication(), "source_app", attributes.getSourceApplication());
            putDoubleOrNull(contentValues, attributes.hasShareDate(), "note_share_date", (double) attributes.getShareDate());
            putDoubleOrNull(contentValues, attributes.hasTaskDate(), "task_date", (double) attributes.getTaskDate());
            putDoubleOrNull(contentValues, attributes.hasTaskCompleteDate(), "task_complete_date", (double) attributes.getTaskCompleteDate());
            putDoubleOrNull(contentValues, attributes.hasTaskDueDate(), "task_due_date", (double) attributes.getTaskDueDate());
            putStringOrNull(contentValues, attributes.hasPlaceName(), "place_name", attributes.getPlaceName());
            putStringOrNull(contentValues, attributes.hasContentClass(), "content_class", attributes.getContentClass());
        }
        boolean z2 = false;
        if (note instanceof ClientNote) {
            ClientNote clientNote = (ClientNote) note;
            putRequiredInt(contentValues, clientNote.hasReference(), "dirty", clientNote.getReference().getValue());
            // Status is written only when the ClientNote carries one, so a plain update keeps the
            // stored status.
            if (clientNote.hasClientStatus()) {
                contentValues.put("status", Integer.valueOf(clientNote.getClientStatus()));
            }
            if (clientNote.hasNotebookId()) {
                contentValues.put("notebook_id", Long.valueOf(clientNote.getNotebookId()));
                z2 = true;
            }
        }
        // With a null db the guid lookup is skipped, so a note that has only a notebook guid ends
        // in "Notebook ID is required".
        if (!z2 && note.hasNotebookGuid() && db != null) {
            contentValues.put("notebook_id", Long.valueOf(getOrCreateNotebookId(db, note.getNotebookGuid())));
            z2 = true;
        }
        if (!z2) {
            throw new IllegalArgumentException("Notebook ID is required");
        }
        return contentValues;
    }

    public final void fillNoteFromCursor(SQLiteDatabase db, ClientNote clientNote, Cursor cursor, boolean z, boolean z2, boolean z3) throws MediaStateException, EntityFailureException {
        // Fills a ClientNote from the current row, skipping columns the cursor does not have; only
        // _id is required. The first flag tolerates an unknown notebook guid and is also passed to
        // the tag guid lookup. The second allows forward-reference resources, which are then
        // skipped. The third allows missing resource data files. Every throwable leaves through
        // sneakyThrow.
        try {
            String guid = getStringOrNull(cursor, "guid");
            if (guid != null) {
                clientNote.setGuid(guid);
            }
            String title = getStringOrNull(cursor, "title");
            if (title != null) {
                clientNote.setTitle(title);
            }
            int usnIndex = getColumnIndexIfPresent(cursor, "usn");
            if (usnIndex >= 0) {
                clientNote.setUpdateSequenceNum(cursor.getInt(usnIndex));
            }
            int contentLengthIndex = getColumnIndexIfPresent(cursor, "content_length");
            if (contentLengthIndex >= 0) {
                clientNote.setContentLength(cursor.getInt(contentLengthIndex));
            }
            int contentHashIndex = getColumnIndexIfPresent(cursor, "content_hash");
            if (contentHashIndex >= 0) {
                clientNote.setContentHash(cursor.getBlob(contentHashIndex));
            }
            int createdIndex = getColumnIndexIfPresent(cursor, "created");
            if (createdIndex >= 0) {
                clientNote.setCreated(cursor.getLong(createdIndex));
            }
            int updatedIndex = getColumnIndexIfPresent(cursor, "updated");
            if (updatedIndex >= 0) {
                clientNote.setUpdated(cursor.getLong(updatedIndex));
            }
            // A deleted time of 0 or more marks the note inactive, and a negative result marks it
            // active.
            long deleted = getPositiveLong(cursor, "deleted");
            if (deleted >= 0) {
                clientNote.setDeleted(deleted);
                clientNote.setActive(false);
            } else {
                clientNote.setActive(true);
            }
            NoteAttributes attributes = new NoteAttributes();
            int subjectDateIndex = getColumnIndexIfPresent(cursor, "subject_date");
            if (subjectDateIndex >= 0) {
                attributes.setSubjectDate(cursor.getLong(subjectDateIndex));
            }
            int latitudeIndex = getColumnIndexIfPresent(cursor, "latitude");
            if (latitudeIndex >= 0) {
                attributes.setLatitude(cursor.getDouble(latitudeIndex));
            }
            int longitudeIndex = getColumnIndexIfPresent(cursor, "longitude");
            if (longitudeIndex >= 0) {
                attributes.setLongitude(cursor.getDouble(longitudeIndex));
            }
            int altitudeIndex = getColumnIndexIfPresent(cursor, "altitude");
            if (altitudeIndex >= 0) {
                attributes.setAltitude(cursor.getDouble(altitudeIndex));
            }
            String author = getStringOrNull(cursor, "author");
            if (author != null) {
                attributes.setAuthor(author);
            }
            String source = getStringOrNull(cursor, "source");
            if (source != null) {
                attributes.setSource(source);
            }
            String sourceUrl = getStringOrNull(cursor, "source_url");
            if (sourceUrl != null) {
                attributes.setSourceUrl(sourceUrl);
            }
            String sourceApp = getStringOrNull(cursor, "source_app");
            if (sourceApp != null) {
                attributes.setSourceApplication(sourceApp);
            }
            int shareDateIndex = getColumnIndexIfPresent(cursor, "note_share_date");
            if (shareDateIndex >= 0) {
                attributes.setShareDate(cursor.getLong(shareDateIndex));
            }
            int taskDateIndex = getColumnIndexIfPresent(cursor, "task_date");
            if (taskDateIndex >= 0) {
                attributes.setTaskDate(cursor.getLong(taskDateIndex));
            }
            int taskCompleteDateIndex = getColumnIndexIfPresent(cursor, "task_complete_date");
            if (taskCompleteDateIndex >= 0) {
                attributes.setTaskCompleteDate(cursor.getLong(taskCompleteDateIndex));
            }
            int taskDueDateIndex = getColumnIndexIfPresent(cursor, "task_due_date");
            if (taskDueDateIndex >= 0) {
                attributes.setTaskDueDate(cursor.getLong(taskDueDateIndex));
            }
            String placeName = getStringOrNull(cursor, "place_name");
            if (placeName != null) {
                attributes.setPlaceName(placeName);
            }
            String contentClass = getStringOrNull(cursor, "content_class");
            if (contentClass != null) {
                attributes.setContentClass(contentClass);
            }
            clientNote.setAttributes(attributes);
            int idIndex = getColumnIndexIfPresent(cursor, "_id");
            if (idIndex < 0) {
                throw new IllegalArgumentException("Require noteId for full build");
            }
            long noteId = cursor.getLong(idIndex);
            clientNote.setLocalId(noteId);
            // Application data and classifications are loaded only when a database is given and
            // the matching table is configured.
            if (db != null) {
                LazyMapTable noteAppDataTable = this.dbHelper.getNoteAppDataTable();
                if (noteAppDataTable != null) {
                    Map map = noteAppDataTable.loadMap(db, noteId);
                    ApplicationData applicationData = new ApplicationData();
                    applicationData.setMap(map);
                    attributes.setApplicationData(applicationData);
                }
                LazyMapTable noteClassificationsTable = this.dbHelper.getNoteClassificationsTable();
                if (noteClassificationsTable != null) {
                    attributes.setClassifications(noteClassificationsTable.loadMap(db, noteId));
                }
            }
            int dirtyIndex = getColumnIndexIfPresent(cursor, "dirty");
            if (dirtyIndex >= 0) {
                clientNote.setReference(DirtyState.fromValue(cursor.getInt(dirtyIndex)));
            }
            int statusIndex = getColumnIndexIfPresent(cursor, "status");
            if (statusIndex >= 0) {
                clientNote.setClientStatus(cursor.getInt(statusIndex));
            }
            int notebookIdIndex = getColumnIndexIfPresent(cursor, "notebook_id");
            if (notebookIdIndex >= 0) {
                clientNote.setNotebookId(cursor.getLong(notebookIdIndex));
                NotebookDao notebookDao = this.dbHelper.getAndroidNotebookDao();
                if (notebookDao != null) {
                    String notebookGuid;
                    if (db != null) {
                        notebookGuid = notebookDao.getGuidById(db, clientNote.getNotebookId());
                    } else {
                        notebookGuid = null;
                    }
                    // With the first flag set, an unknown notebook leaves the guid unset; without
                    // it, the call throws EntityFailureException.
                    if (notebookGuid == null) {
                        if (!z) {
                            throw new EntityFailureException("ClientNote.notebookGuid", "ID=" + Long.toString(clientNote.getNotebookId()));
                        }
                    } else {
                        clientNote.setNotebookGuid(notebookGuid);
                    }
                }
            }
            NoteTagsDao tagDao = this.dbHelper.getNoteTagsDao();
            if (tagDao != null) {
                clientNote.setTagGuids(NoteTagsDao.getTagGuids(db, noteId, z));
                clientNote.setTagIds(new HashSet(tagDao.getTagIds(db, noteId)));
            }
            ResourceDao resourceDao2 = this.dbHelper.getAndroidResourceDao();
            if (resourceDao2 != null) {
                File dataDir = null;
                Cursor resourceCursor = null;
                try {
                    resourceCursor = resourceDao2.queryResourcesByNote(db, clientNote.getLocalId());
                    if (resourceCursor != null && resourceCursor.moveToFirst()) {
                        do {
                            ClientResource resource = ResourceDao.readResourceFromCursor(resourceCursor);
                            // Forward-reference resources are skipped rather than added, and only
                            // when the second flag allows them.
                            if (resource.isForwardReferenceSet() && resource.isForwardReference()) {
                                if (!z2) {
                                    throw new IllegalStateException("Resource fwd-ref not expected");
                                }
                            } else {
                                if (!resource.hasData() || !resource.getData().hasBodyHash()) {
                                    throw new IllegalStateException("New resource needs size/hash");
                                }
                                String hashHex = ByteCodec.toHex(resource.getData().getBodyHash());
                                // A resource without a guid must have usn 0 or no usn. Its data is
                                // redirected to the local file under the note directory, named by
                                // the hex body hash with "data". dataDir is created once and
                                // reused for later resources.
                                if (!resource.hasGuid()) {
                                    if (resource.hasUpdateSequenceNum() && resource.getUpdateSequenceNum() != 0) {
                                        throw new IllegalStateException("No GUID for resource with USN of "
                                                + resource.getUpdateSequenceNum());
                                    }
                                    if (dataDir == null) {
                                        dataDir = new File(this.dbHelper.getSession().getDataDir());
                                    }
                                    File file = resourceDao2.getResourceFile(false, dataDir, clientNote.getLocalId(), hashHex, "data");
                                    if (!z3 && !file.exists()) {
                                        throw new IllegalStateException("Resource data file missing");
                                    }
                                    resource.setData(new FileData(resource.getData().getBodyHash(), file));
                                }
                                clientNote.addResource(resource);
                            }
                        } while (resourceCursor.moveToNext());
                    } else if (resourceCursor != null && clientNote.getResources() == null) {
                        clientNote.setResources(new ArrayList());
                    }
                } finally {
                    if (resourceCursor != null) {
                        resourceCursor.close();
                    }
                }
            }
            // Location and share-key columns are copied only when present and non-null.
            String country = getStringOrNull(cursor, "country");
            if (country != null) {
                clientNote.setCountry(country);
            }
            String state = getStringOrNull(cursor, "state");
            if (state != null) {
                clientNote.setState(state);
            }
            String city = getStringOrNull(cursor, "city");
            if (city != null) {
                clientNote.setCity(city);
            }
            String noteShareKey = getStringOrNull(cursor, "note_share_key");
            if (noteShareKey != null) {
                clientNote.setNoteShareKey(noteShareKey);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final File getNoteDir(long noteId) {
        return getNoteDir(this.dbHelper.getSession(), noteId);
    }

    public static File getNoteDir(LoginInfo loginInfo, long noteId) {
        // For example, note 42 under data dir D resolves to D/n42. A null session or empty data
        // dir throws.
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getDataDir())) {
            return new File(new File(loginInfo.getDataDir()), String.format("n%d", new Object[]{Long.valueOf(noteId)}));
        }
        throw new IllegalArgumentException("Require data-dir in loginInfo");
    }

    public final File getContentFile(long noteId) {
        return getContentFile(this.dbHelper.getSession(), noteId);
    }

    public static File getContentFile(LoginInfo loginInfo, long noteId) {
        // Also requires a non-empty db basename, which getNoteDir does not check; the path itself
        // is <dataDir>/n<id>/content.enml.
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getDataDir()) || TextUtils.isEmpty(loginInfo.getDbBasename())) {
            throw new IllegalArgumentException("Require data-dir and basename in loginInfo");
        }
        return new File(new File(new File(loginInfo.getDataDir()), String.format("n%d", new Object[]{Long.valueOf(noteId)})), "content.enml");
    }

    /**
     * Ends an edit of the note's content file: its thumbnail no longer shows the content, so it
     * is dropped.
     */
    public final void closeNote(long noteId) {
        this.dbHelper.getThumbnailCache().deleteThumbnail(noteId);
    }

    public final AndroidClientDao getDao() {
        return this.dbHelper;
    }

    private static boolean hasNoteAppData(Note note) {
        // True only when the note, its attributes, the application data and its map are all
        // non-null.
        return (note == null || note.getAttributes() == null || note.getAttributes().getApplicationData() == null || note.getAttributes().getApplicationData().getMap() == null) ? false : true;
    }

    private boolean saveNoteAppData(SQLiteDatabase db, long noteId, Note note) {
        // Returns false and writes nothing when the table is not configured or the note has no
        // map, so the stored map is left as it is.
        LazyMapTable noteAppDataTable = this.dbHelper.getNoteAppDataTable();
        if (noteAppDataTable == null || !hasNoteAppData(note)) {
            return false;
        }
        noteAppDataTable.saveMap(db, noteId, note.getAttributes().getApplicationData().getMap());
        return true;
    }

    private static boolean hasClassifications(Note note) {
        return (note == null || note.getAttributes() == null || note.getAttributes().getClassifications() == null) ? false : true;
    }

    private boolean saveClassificationsFromNote(SQLiteDatabase db, long noteId, Note note) {
        // Same rule as saveNoteAppData, applied to the classifications map.
        LazyMapTable noteClassificationsTable = this.dbHelper.getNoteClassificationsTable();
        if (noteClassificationsTable == null || !hasClassifications(note)) {
            return false;
        }
        noteClassificationsTable.saveMap(db, noteId, note.getAttributes().getClassifications());
        return true;
    }

    protected static File getNoteDir(File file, long noteId) {
        return new File(file, String.format("n%d", new Object[]{Long.valueOf(noteId)}));
    }

    protected static File ensureNoteDir(File file, long noteId) {
        // Returns the directory when it already exists or mkdirs creates it, and throws otherwise.
        File noteDir = getNoteDir(file, noteId);
        if (noteDir.exists() || noteDir.mkdirs()) {
            return noteDir;
        }
        throw new IllegalStateException("Unable to create note dir(" + noteDir.getPath() + ")");
    }

    private static DigestWriter openContentWriter(File file, long noteId, boolean z) throws FileNotFoundException, UnsupportedEncodingException, NoSuchAlgorithmException {
        // Writes UTF-8; the flag adds a 2048-character BufferedWriter between the DigestWriter and
        // the file stream.
        File ensureNoteDir = ensureNoteDir(file, noteId);
        File file2 = new File(ensureNoteDir, "content.enml");
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file2), "UTF-8");
        if (z) {
            return new DigestWriter(new BufferedWriter(outputStreamWriter, 2048));
        }
        return new DigestWriter(outputStreamWriter);
    }

    private static Reader openContentReader(File file, long noteId) throws FileNotFoundException, UnsupportedEncodingException {
        return new BufferedReader(new InputStreamReader(openContentStream(file, noteId), "UTF-8"), 2048);
    }

    private static InputStream openContentStream(File file, long noteId) throws FileNotFoundException {
        return new FileInputStream(new File(getNoteDir(file, noteId), "content.enml"));
    }

    protected final void downloadContentTo(NoteStoreClient noteStoreClient, File file, String guid, long noteId) throws EntityFailureException, IOException, NoSuchAlgorithmException {
        // Downloads into the writable database and sets status 4 once the download succeeds.
        downloadNote(this.dbHelper.getWritableDb(), noteStoreClient, file, guid, noteId, true);
    }

    protected final void downloadNote(SQLiteDatabase db, NoteStoreClient noteStoreClient, File file, String guid, long noteId, boolean z) throws EntityFailureException, IOException, NoSuchAlgorithmException {
        // Sets status 3 before downloading the ENML into the content file, and status 4 after it
        // when the flag is set; with the flag unset, the status stays 3. On any failure the writer
        // is closed, the status is set to 2 through the writable database and the file is deleted.
        // Each cleanup step swallows its own error, so the original throwable reaches the caller.
        DigestWriter digestWriter = null;
        setNoteStatus(db, noteId, 3);
        try {
            digestWriter = openContentWriter(file, noteId, false);
            noteStoreClient.downloadEnml(guid, digestWriter);
            digestWriter.close();
            if (z) {
                setNoteStatus(db, noteId, 4);
            }
        } catch (Throwable th) {
            if (digestWriter != null) {
                try {
                    digestWriter.close();
                } catch (Throwable th1) {
                }
            }
            try {
                setNoteStatusInactive(noteId);
            } catch (Throwable th2) {
            }
            try {
                deleteContentFile(noteId);
            } catch (Throwable th3) {
            }
            throw th;
        }
    }

    private long getOrCreateNotebookId(SQLiteDatabase db, String notebookGuid) throws SQLException {
        // Looks the notebook up by guid, and when the result is negative inserts a placeholder
        // notebook row. Both steps run in one transaction, which joins the caller's when one is
        // open.
        NotebookDao notebookDao = this.dbHelper.getAndroidNotebookDao();
        if (notebookDao == null) {
            throw new IllegalStateException("Notebook DAO required with notes");
        }
        db.beginTransaction();
        long orCreateIdByGuid;
        try {
            orCreateIdByGuid = notebookDao.getIdByGuid(db, notebookGuid);
            if (orCreateIdByGuid < 0) {
                orCreateIdByGuid = NotebookDao.insertForwardReference(db, notebookGuid);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return orCreateIdByGuid;
    }

    private void setNoteTags(SQLiteDatabase db, long noteId, Iterator it) {
        // Replaces the note's tag links with the given tag ids, and throws when no tag DAO is
        // configured.
        NoteTagsDao tagDao = this.dbHelper.getNoteTagsDao();
        if (tagDao != null) {
            tagDao.replaceTags(db, noteId, it);
            return;
        }
        throw new IllegalStateException("Note/Tag DAO required");
    }

    private void replaceNoteTags(SQLiteDatabase db, long noteId, Iterator it) throws MediaStateException, SQLException {
        // Turns tag guids into ids, creating tags that do not exist yet, and replaces the links in
        // one transaction.
        NoteTagsDao tagDao = this.dbHelper.getNoteTagsDao();
        if (tagDao != null) {
            db.beginTransaction();
            try {
                tagDao.replaceTags(db, noteId, tagDao.getOrCreateTagIds(db, it).iterator());
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            throw new IllegalStateException("Note/Tag DAO required");
        }
    }

    public final void moveNewNotesFromZombie(SQLiteDatabase db) throws EntityFailureException {
        // Moves every never-synced note in any zombie notebook (see purgeClause) to the default
        // notebook, whether it is dirty or not. It does nothing when no notebook DAO is available
        // and opens no transaction of its own.
        NotebookDao notebookDao;
        if (this.dbHelper == null) {
            notebookDao = null;
        } else {
            notebookDao = this.dbHelper.getAndroidNotebookDao();
        }
        if (notebookDao != null) {
            long defaultNotebookId = notebookDao.getDefaultNotebookId(db);
            ContentValues contentValues = new ContentValues();
            contentValues.put("notebook_id", Long.valueOf(defaultNotebookId));
            logInfo("Moved %d new notes from zombie notebook", Integer.valueOf(db.update("notes", contentValues, purgeClause, null)));
        }
    }

    private static void logDebug(String str, Object... objArr) {
        // Acts only at logLevel 3 or lower.
        if (logLevel <= 3) {
            String.format(str, objArr);
        }
    }

    private static void logInfo(String str, Object... objArr) {
        // Writes to the Android log at info level when logLevel is 4 or lower.
        if (logLevel <= 4) {
            Log.i("NoteDao", String.format(str, objArr));
        }
    }

    private static String logWarning(String str, Object... objArr) {
        // Always logs, and returns the formatted text so callers such as deleteContentFile can
        // reuse it as an exception message.
        str = String.format(str, objArr);
        Log.w("NoteDao", str);
        return str;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape without being declared. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(th)", because
        // this method never returns normally.
        throw (T) thrown;
    }
}
