/*
 * Per-account data source that builds, against one EvernoteDbHelper, the note, tag, notebook,
 * resource, linked-notebook, note-tag and saved-search DAOs, three LazyMapTables and a
 * ThumbnailCache, and hands them out through accessors. A sync runs as start, then flush, then
 * finish. start opens one transaction on the writable database and keeps it in syncDb, flush marks
 * it successful, and finish ends it, so the work is committed only if flush came first. While
 * syncDb is set, the sync USN and last sync time are read and written through it; otherwise a
 * fresh writable database is fetched. Database access first checks external storage, which throws
 * MediaStateException when storage is unavailable.
 */
package com.evernote.client.dao2;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

import com.evernote.client.dao.BaseDataSource;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao.SyncSourceProvider;
import com.evernote.client.session.LoginInfo;

public class AndroidClientDao extends BaseDataSource {

    private static volatile boolean warnNested = true;

    /**
     * Property names passed to readSetting and writeSetting; the USN and the sync time are stored
     * as decimal strings.
     */
    public final String usernameKey = "Username";
    public final String syncUsnKey = "SyncUsn";
    public final String lastSyncTimeKey = "LastSyncTime";

    /**
     * Obtained per account from EvernoteDbHelper.getInstance; it supplies the databases, the
     * storage check and the property store.
     */
    protected EvernoteDbHelper databaseHelper;

    /**
     * Non-null only between start and finish. getSyncDb and finish throw while it is null, and the
     * progress methods then fall back to a fresh writable database.
     */
    protected SQLiteDatabase syncDb;

    protected DaoOptions options;
    protected NoteDao androidNoteDao;
    /**
     * Returned by getNoteDao; it is the same object as androidNoteDao when no handler is
     * configured.
     */
    protected com.evernote.client.dao.NoteDao syncNoteDao;
    protected TagDao tagDao;
    protected SavedSearchSync savedSearchDao;
    protected NotebookDao notebookDao;
    protected ResourceDao resourceDao;
    protected LinkedNotebookSync linkedNotebookDao;
    protected NoteTagsDao noteTagsDao;
    protected LazyMapTable noteAppDataTable;
    protected LazyMapTable noteClassificationsTable;
    protected LazyMapTable resourceAppDataTable;
    /**
     * Also returned from getSyncSourceProvider.
     */
    protected ThumbnailCache thumbnailCache;

    @Override
    public final com.evernote.client.dao.NoteDao getNoteDao() {
        return syncNoteDao;
    }

    @Override
    public final LinkedNotebookSync getLinkedNoteDao() {
        return linkedNotebookDao;
    }

    @Override
    public final ResourceDao getResourceDao() {
        return getAndroidResourceDao();
    }

    @Override
    public final NotebookDao getNotebookDao() {
        return getAndroidNotebookDao();
    }

    /**
     * With no handler, one NoteDao serves as both note DAOs. Otherwise the handler's sync
     * DAO must be a NoteSwitchingDao, because androidNoteDao is taken from it; any other type
     * throws IllegalArgumentException.
     */
    public AndroidClientDao(LoginInfo loginInfo, DaoOptions options) {
        super(loginInfo);
        databaseHelper = EvernoteDbHelper.getInstance(loginInfo);
        // No transaction exists until start is called.
        syncDb = null;
        this.options = options;
        NoteDaoFactory handler = options.getHandler();
        if (handler == null) {
            androidNoteDao = new NoteDao(this);
            syncNoteDao = androidNoteDao;
        } else {
            // The handler gets this instance before tagDao and the other DAOs below are created,
            // so those fields are still null during createSyncDao.
            syncNoteDao = handler.createSyncDao(this);
            if (syncNoteDao instanceof NoteSwitchingDao) {
                androidNoteDao = ((NoteSwitchingDao) syncNoteDao).getAndroidNoteDao();
            } else {
                throw new IllegalArgumentException("Unable to determine Android note dao");
            }
        }
        tagDao = new TagDao(this);
        // Each markClosed, invalidate or markDirty call runs only when its option flag is set, and
        // DaoOptions leaves every flag off by default.
        if (options.isNotebookInit()) {
            tagDao.markClosed();
        }
        savedSearchDao = new SavedSearchSync(this);
        notebookDao = new NotebookDao(this);
        if (options.isLinkedNotebookInit()) {
            notebookDao.markClosed();
        }
        resourceDao = new ResourceDao(this);
        if (options.isResourceInit()) {
            resourceDao.markClosed();
        }
        linkedNotebookDao = new LinkedNotebookSync(this);
        noteTagsDao = new NoteTagsDao(this);
        if (options.isTableInit() && options.isNotebookInit()) {
            noteTagsDao.invalidate();
        }
        noteAppDataTable = new LazyMapTable(this, "note_appdata");
        if (options.isTableInit()) {
            noteAppDataTable.markDirty();
        }
        noteClassificationsTable = new LazyMapTable(this, "note_classifications");
        if (options.isTableInit()) {
            noteClassificationsTable.markDirty();
        }
        resourceAppDataTable = new LazyMapTable(this, "resource_appdata");
        if (options.isResourceInit()) {
            resourceAppDataTable.markDirty();
        }
        thumbnailCache = new ThumbnailCache(this);
    }

    @Override
    public final void start() throws MediaStateException {
        // Throws MediaStateException before any transaction is opened if external storage
        // is unavailable.
        ensureInitialized();
        // Everything goes through one transaction
        syncDb = getWritableDb();
        Log.i("AndroidClientDao", "Beginning sync transaction on " + syncDb);
        // The transaction stays open across calls until finish, so finish must follow, even after
        // a failure.
        syncDb.beginTransaction();
    }

    @Override
    public final void finish() {
        // This line logs before the null check, so a finish without start still shows up in the
        // log as a null database.
        Log.i("AndroidClientDao", "Ending sync transaction on " + syncDb);
        if (syncDb == null) {
            throw new IllegalStateException("Sync DB is null: forgot to begin transaction?");
        }
        // This commits if flush marked the transaction successful since start, and otherwise rolls
        // back all of the sync's writes. Clearing syncDb makes later progress reads use a fresh
        // writable database.
        syncDb.endTransaction();
        syncDb = null;
    }

    @Override
    public final void flush() throws MediaStateException {
        ensureInitialized();
        Log.i("AndroidClientDao", "Setting successful, sync transaction on " + syncDb);
        // Call only between start and finish; writes made after this point and before finish are
        // committed as well.
        syncDb.setTransactionSuccessful();
    }

    @Override
    public void reset() {
        try {
            // getWritableDb can throw MediaStateException here. killZombieNotebooks catches its
            // own failures, so in practice only a getWritableDb failure reaches this catch.
            killZombieNotebooks(getWritableDb());
        } catch (Exception e) {
            Log.w("AndroidClientDao", "Failed postMetadataDownloadHook()");
        }
    }

    /**
     * Does nothing when notebookDao is null. Notes are purged before notebooks, and any
     * exception is logged, not rethrown, despite the throws clause.
     */
    public void killZombieNotebooks(SQLiteDatabase db) throws EntityFailureException, IOException,
            NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        if (notebookDao != null) {
            try {
                if (androidNoteDao != null) {
                    androidNoteDao.moveNewNotesFromZombie(db);
                }
                NotebookDao.deleteZombieNotebooks(db);
            } catch (Exception e) {
                Log.w("AndroidClientDao", "Failed killing zombie notebooks: " + e.toString());
            }
        }
    }

    protected final DaoOptions getOptions() {
        return options;
    }

    /**
     * Each call checks storage first and may throw MediaStateException.
     */
    public final SQLiteDatabase getWritableDb() throws MediaStateException {
        ensureInitialized();
        // The helper's database; warnNestedTransactions only logs and never stops the call.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        warnNestedTransactions(db);
        return db;
    }

    protected final SQLiteDatabase getReadableDb() throws MediaStateException {
        ensureInitialized();
        // Unlike getWritableDb, this path does not log a nested-transaction warning.
        return databaseHelper.getReadableDatabase();
    }

    /**
     * Returns the database of the running sync transaction; throws if no transaction was begun.
     */
    public final SQLiteDatabase getSyncDb() {
        if (syncDb == null) {
            final IllegalStateException e = new IllegalStateException("NULL sync DB, not in transaction");
            // The stack is logged before throwing, so the caller that used it outside a sync still
            // appears in the log even if the exception is swallowed further up.
            Log.w("AndroidClientDao", Log.getStackTraceString(e));
            throw e;
        }
        return syncDb;
    }

    /** Logs a stack trace when the database may already be locked by the current thread. */
    private static void warnNestedTransactions(SQLiteDatabase db) {
        if (warnNested && db == null || db.isDbLockedByCurrentThread()) {
            try {
                // Throwing and catching at once only captures the current call stack for the log
                // message; nothing propagates to the caller.
                throw new Exception();
            } catch (Exception e) {
                Log.e("AndroidClientDao", "###===###===###===###===###===###===###===###===###===###\n" +
                        "Possible nested transactions w/potentially different db instances:\n" +
                        Log.getStackTraceString(e));
            }
        }
    }

    //
    // DAO timestamps
    //

    @Override
    public final long getLastTimestamp() throws MediaStateException {
        // During a sync this reads through the open transaction, so values that updateProgress
        // wrote earlier in the same sync are visible before commit.
        final SQLiteDatabase db = (syncDb != null && syncDb.isOpen()) ? syncDb : getWritableDb();
        String result = readSetting(db, lastSyncTimeKey);
        // A missing setting gives 0, as on a fresh account; a stored value that is not a decimal
        // number makes parseLong throw NumberFormatException.
        long timestamp = result == null ? 0L : Long.parseLong(result);
        return timestamp;
    }

    @Override
    public final int getCount() throws MediaStateException {
        final SQLiteDatabase db = (syncDb != null && syncDb.isOpen()) ? syncDb : getWritableDb();
        // This is the value updateProgress stored from accountedCount, or 0 if it was never
        // written.
        String result = readSetting(db, syncUsnKey);
        int count = result == null ? 0 : Integer.parseInt(result);
        return count;
    }

    private void setSyncUsn(SQLiteDatabase db, int syncUsn) {
        writeSetting(db, syncUsnKey, Integer.toString(syncUsn));
    }

    private void setLastSyncTime(SQLiteDatabase db, long lastSyncTime) {
        writeSetting(db, lastSyncTimeKey, Long.toString(lastSyncTime));
    }

    @Override
    public final void updateProgress(int accountedCount, long time) throws MediaStateException {
        final SQLiteDatabase db = (syncDb != null && syncDb.isOpen()) ? syncDb : getWritableDb();
        // Both values go in one transaction, so they are written together or not at all. During a
        // sync this transaction nests inside the sync transaction, so the values persist only if
        // that outer transaction is later committed.
        db.beginTransaction();
        try {
            setSyncUsn(db, accountedCount);
            setLastSyncTime(db, time);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //
    // DAO accessors
    //

    public final TagDao getAndroidTagDao() {
        return tagDao;
    }

    public final ResourceDao getAndroidResourceDao() {
        return resourceDao;
    }

    public final NotebookDao getAndroidNotebookDao() {
        return notebookDao;
    }

    @Override
    public final TagDao getTagDao() {
        return getAndroidTagDao();
    }

    public final NoteDao getAndroidNoteDao() {
        return androidNoteDao;
    }

    public final NoteTagsDao getNoteTagsDao() {
        return noteTagsDao;
    }

    public final LazyMapTable getNoteAppDataTable() {
        return noteAppDataTable;
    }

    public final LazyMapTable getNoteClassificationsTable() {
        return noteClassificationsTable;
    }

    @Override
    public final SavedSearchSync getSavedSearchDao() {
        return savedSearchDao;
    }

    public final ThumbnailCache getThumbnailCache() {
        return thumbnailCache;
    }

    @Override
    public final SyncSourceProvider getSyncSourceProvider() {
        // Same object as getThumbnailCache returns.
        return thumbnailCache;
    }

    //
    // INTERNAL
    //

    private void ensureInitialized() throws MediaStateException {
        // Every database getter, as well as start and flush, calls this first, so storage problems
        // surface as MediaStateException before any database is fetched.
        databaseHelper.checkExternalStorage();
    }


    protected final String readSetting(SQLiteDatabase db, final String name) {
        return databaseHelper.getProperty(db, name);
    }

    protected final void writeSetting(SQLiteDatabase db, final String name, final String value) {
        databaseHelper.setProperty(db, name, value);
    }

}
