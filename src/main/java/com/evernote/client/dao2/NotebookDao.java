/*
 * Reads and writes the local notebooks table and connects it to the sync engine. The ContentLookup
 * overrides route server notebooks into local create, update, merge-by-name, conflict and zombie
 * handling. The public get, list, insert and update methods serve local callers on the writable
 * database. Upload goes through two cursor-backed iterators: one over rows with usn 0 (created
 * locally) and one over dirty rows that already have a server usn. fillFromCursor and
 * toContentValues are the shared mapping between Notebook objects and rows, and both handle the
 * publishing columns only when the access level is not NO_ACCESS.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.api.type.Notebook;
import com.evernote.api.type.Publishing;
import com.evernote.api.type.NoteSortOrder;
import com.evernote.client.dao.ContentLookup;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.client.sync.engine.CreateSource;
import com.evernote.client.sync.engine.ExpungeSource;
import com.evernote.client.sync.engine.SyncEntityState;
import com.evernote.client.sync.engine.UpdateSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Notebook data-access object.
 * 
 */
public final class NotebookDao extends EntityDao implements ContentLookup {
    
    public NotebookDao(AndroidClientDao dao) {
        super(dao);
    }

    protected static volatile int logLevel = 3;

    protected static final String zombieClause = "notebooks.state=" + NotebookState.ZOMBIE.getCode();

    /**
     * Matches zombie notebooks that no note row points at through notes.notebook_id.
     * deleteZombieNotebooks uses it, so a zombie notebook is kept while any note still references
     * it.
     */
    protected static final String purgeClause = String.format(
            "%s.%s=%d AND NOT EXISTS (SELECT 1 FROM %s WHERE %s.%s=%s.%s)",
            "notebooks",
            "state",
            NotebookState.ZOMBIE.getCode(),
            "notes",
            "notes",
            "notebook_id",
            "notebooks",
            "_id"
    );

    private static int getUsn(Notebook notebook) {
        return notebook.getUpdateSequenceNum();
    }

    private static String guidOf(Notebook notebook) {
        return notebook == null ? null : notebook.getGuid();
    }

    /**
     * Adopts a server notebook into a local notebook of the same name that has no guid yet. It
     * returns false without writing when no local notebook has that name, when a different local
     * row already holds the server guid, or when the name match already has a non-empty guid.
     * Otherwise it overwrites the name match with the server fields, keeps its local id, state and
     * offline flag, and marks it CLEAN. Early returns skip setTransactionSuccessful, so the
     * transaction ends without a commit.
     */
    private boolean attemptMerge(Notebook notebook) throws SQLException {

        SQLiteDatabase db = dbHelper.getSyncDb();

        db.beginTransaction();
        try {

            ClientNotebook byName = findByName(db, notebook.getName());

            if (byName == null) {
                Log.w("NotebookDao", "syncAttemptMerge on notebook that doesn't exist, server entity: " + notebook);
                return false;
            }

            ClientNotebook byGuid = findByGuid(db, notebook.getGuid());

            // Compares local ids, so finding the same row by name and by guid is accepted. Only a
            // second, distinct row holding the guid blocks the merge.
            if (byGuid != null && byGuid.getLocalId() != byName.getLocalId()) {
                Log.i("NotebookDao", "Notebook name conflict but other notebook with guid exists");
                return false;
            }

            if (byName.hasGuid() && byName.getGuid().length() > 0) {
                return false;
            }

            // Passing the name match's local id makes writeNotebookUpdate select the row by _id
            // rather than by the server guid, which that row does not hold yet.
            ClientNotebook match = new ClientNotebook(notebook, byName.getLocalId(), DirtyState.CLEAN, byName.getNotebookState(), byName.isOffline());
            writeNotebookUpdate(db, match);
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        return true;
    }

    private static String getName(Notebook notebook) {
        return notebook.getName();
    }

    @Override
    public final String getContentType() {
        return "Notebook";
    }

    @Override
    public final String getContentKey(Object item) {
        return getName((Notebook) item);
    }

    @Override
    public final int getUpdateSequenceNum(Object notebook) {
        return getUsn((Notebook) notebook);
    }

    @Override
    public final String getGuid(Object notebook) {
        return guidOf((Notebook) notebook);
    }

    @Override
    public final boolean isExpunged(Object notebook) throws SQLException {
        // The result is attemptMerge's: true only when the server notebook was written into a
        // local notebook matched by name.
        return attemptMerge((Notebook) notebook);
    }

    public final int compare(String localKey, String serverKey) {
        final SQLiteDatabase db = dbHelper.getSyncDb();
        return findUsn(db, "notebooks", "name=?", new String[] {localKey}, serverKey);
    }

    @Override
    public final void create(Object notebook) throws SQLException {
        syncCreate((Notebook) notebook);
    }

    private void renameOnConflict(Notebook notebook) {
        renameOnConflict("notebooks", "name", notebook.getName());
    }

    @Override
    public final void markDirty(Object item) {
        renameOnConflict((Notebook) item);
    }

    @Override
    public final boolean tryMerge(String guid, SyncEntityState syncState) {
        log("NotebookDao.queryClientEntitySyncData called on guid(%s)", guid);
        final SQLiteDatabase db = dbHelper.getSyncDb();
        return readSyncState(db, guid, syncState, "notebooks", "Notebook");
    }

    @Override
    public final void applyUpdate(Object item, String contentHash) throws SQLException {
        saveFromServer((Notebook) item);
    }

    @Override
    public final boolean exists(String guid) {
        final SQLiteDatabase db = dbHelper.getSyncDb();
        // Turns the notebook with this guid into a zombie, changing both its state and its name,
        // and then reports true. An empty guid throws IllegalArgumentException from
        // updateNotebookState.
        updateNotebookState(db, guid, NotebookState.ZOMBIE);
        return true;
    }

    @Override
    public final void resolveConflict(Object item) throws MediaStateException, EntityFailureException, SQLException {
        resolveNotebookConflict((Notebook) item);
    }

    @Override
    public final CreateSource newCreateIterator() throws MediaStateException {
        log("NotebookDao.queryUploadCreateIterator called");
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            // usn=0 selects notebooks created locally and not yet uploaded; insertNewNotebook is
            // what writes usn 0 for such rows.
            c = query(db, "notebooks", null, "usn=0", null, null);
            final NotebookCreateIterator iterator = new NotebookCreateIterator(c, this);
            c = null; // Defer Cursor closing to NotebookCreateIterator
            return iterator;
        } finally {
            // Closes the cursor only when the query succeeded but the iterator was never handed
            // out, for example because its constructor threw.
            if (c != null) c.close();
        }
    }

    @Override
    public final ExpungeSource newExpungeIterator() {
        return null;
    }

    @Override
    public final UpdateSource newUpdateIterator() throws MediaStateException {

        log("NotebookDao.queryUploadUpdateIterator called");
        Cursor c = null;
        try {
            // Selects dirty notebooks that already have a server usn and are in NORMAL state.
            // Zombies and forward references stay out even when dirty.
            String clauses = "usn>0 AND dirty=" + DirtyState.DIRTY.getValue() + " AND state=" + NotebookState.NORMAL.getCode();
            SQLiteDatabase db = dbHelper.getWritableDb();
            c = query(db, "notebooks", null, clauses, null, null);
            final NotebookUploadIterator iterator = new NotebookUploadIterator(c, this);
            c = null; // Defer Cursor closing to NotebookUploadIterator
            return iterator;
        } finally {
            if (c != null) c.close();
        }
    }

    private Cursor queryDefaultNotebook(SQLiteDatabase db, String[] cols) throws EntityFailureException {
        Cursor c = null;
        try {
            // Any non-zero default_notebook counts as default. More than one match throws
            // IllegalStateException, and a null cursor or no match throws EntityFailureException.
            // The catch closes the cursor before rethrowing, so on success the caller owns an open
            // cursor already on its first row.
            c = query(db, "notebooks", cols, "default_notebook<>?", new String[] {"0"}, null);
            if (c != null && c.getCount() > 1) {
                throw new IllegalStateException(">1 default notebook? See " + c.getCount());
            }
            if (c == null) {
                throw new EntityFailureException("Notebook.default", "null cursor");
            }
            if (!c.moveToFirst()) {
                throw new EntityFailureException("Notebook.default", "move-to-first");
            }
        } catch (Exception e) {
            if (c != null) c.close();
            throw e;
        }

        return c;
    }

    /**
     * Finds the default Notebook ID.
     * 
     * @param db The android db
     * @return Id of default notebook
     */
    protected final long getDefaultNotebookId(SQLiteDatabase db) throws EntityFailureException {
        long id;
        // Only _id is selected, and the cursor is already positioned by queryDefaultNotebook, so
        // the column can be read without moving.
        Cursor c = queryDefaultNotebook(db, new String[] {"_id"});
        try {
            id = c.getLong(c.getColumnIndexOrThrow("_id"));
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return id;
    }

    /** Returns the default {@link ClientNotebook} */
    public final ClientNotebook getDefaultNotebook() throws MediaStateException, EntityFailureException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor c = queryDefaultNotebook(db, null);
        // readFirstNotebook moves to the first row again and closes the cursor that
        // queryDefaultNotebook left open.
        return readFirstNotebook(c);
    }

    /**
     * Reads the first row into a new ClientNotebook, or returns null for a null or empty cursor.
     * The cursor is closed in every case, so callers must not use it afterwards.
     */
    private ClientNotebook readFirstNotebook(Cursor cw) {
        try {
            if (cw != null && cw.moveToFirst()) {
                ClientNotebook notebook = new ClientNotebook();
                fillFromCursor(notebook, cw);
                return notebook;
            }
        } finally {
            if (cw != null) {
                cw.close();
            }
        }
        return null;
    }

    /** Returns the {@link ClientNotebook} with the specified guid */
    public final ClientNotebook getByGuid(String guid) throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        return findByGuid(db, guid);
    }

    private ClientNotebook findByGuid(SQLiteDatabase db, String guid) {
        ClientNotebook notebook = null;
        // A null guid returns null without running a query.
        if (guid != null) {
            Cursor cw = query(db, "notebooks", null, "guid=?", new String[] {guid}, null);
            notebook = readFirstNotebook(cw);
        }
        return notebook;
    }

    /** Returns the {@link ClientNotebook} with the specified id */
    public final ClientNotebook getById(long localId) throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        return findById(db, localId);
    }

    private ClientNotebook findById(SQLiteDatabase db, long id) {
        final Cursor cw = query(db, "notebooks", null, "_id=?", new String[] {Long.toString(id)}, null);
        return readFirstNotebook(cw);
    }

    /**
     * Returns the {@link ClientNotebook} with the specified name; if more than one
     * notebook has the same name the first one is taken
     */
    public final ClientNotebook getByName(String localKey) throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        return findByName(db, localKey);
    }

    private ClientNotebook findByName(SQLiteDatabase db, String name) {
        ClientNotebook notebook = null;
        if (name != null) {
            Cursor cw = query(db, "notebooks", null, "name=?", new String[] {name}, null);
            notebook = readFirstNotebook(cw);
        }
        return notebook;
    }

    /** Returns the id of {@link ClientNotebook} with the specified guid */
    public final long getIdByGuid(String guid) throws MediaStateException {
        return findIdByGuid(dbHelper.getWritableDb(), "notebooks", guid);
    }

    public final long getIdByGuid(SQLiteDatabase db, String guid) {
        return findIdByGuid(db, "notebooks", guid);
    }

    public final String getGuidById(SQLiteDatabase db, long id) {
        return findGuidById(db, "notebooks", id);
    }

    /** Returns a {@link Cursor} to all the Notebooks */
    public final Cursor queryAllCursor() throws MediaStateException {
        return queryAll(dbHelper.getWritableDb(), "notebooks");
    }

    /** Returns the list of ClientNotebooks in the local database */
    public final List listNotebooks() throws MediaStateException {

        // Stays null when the table is empty, so callers get null rather than an empty list.
        List notebooks = null;
        Cursor cw = null;

        try {
            cw = queryAllCursor();
            if (cw != null && cw.moveToFirst()) {
                do {
                    ClientNotebook notebook = new ClientNotebook();
                    fillFromCursor(notebook, cw);
                    if (notebooks == null) notebooks = new ArrayList();
                    notebooks.add(notebook);
                } while (cw.moveToNext());
            }
        } finally {
            if (cw != null) {
                cw.close();
            }
        }

        return notebooks;
    }

    /**
     * Fetches all of the remote notebooks.
     */
    public final List listAll() {
        final LoginInfo loginInfo = dbHelper.getSession();

        // Asks the server through the current session's note store; nothing is written to the
        // local table here.
        final List<Notebook> nbs = SessionManager.getInstance().getSession(loginInfo).getNoteStore().listNotebooks();
        List<ClientNotebook> remoteNotebooks = null;
        if (nbs != null) {
            remoteNotebooks = new ArrayList<>();
            for (final Notebook nb : nbs) {
                // Each server notebook is wrapped as a CLEAN, NORMAL ClientNotebook; a null server
                // list gives a null result.
                remoteNotebooks.add(new ClientNotebook(nb, DirtyState.CLEAN, NotebookState.NORMAL, true));
            }
        }
        return remoteNotebooks;
    }

    protected final void setDirtyById(SQLiteDatabase db, long localId, DirtyState state) throws EntityFailureException {
        setDirtyById(db, "notebooks", localId, state);
    }

    /** Loads a {@link ClientNotebook} from the provided {@link Cursor} */
    public final ClientNotebook fromCursor(Cursor c) {
        final ClientNotebook notebook = new ClientNotebook();
        fillFromCursor(notebook, c);
        return notebook;
    }

    /**
     * Inserts a placeholder row for a guid that is referenced before its notebook is known: state
     * FORWARD_REF, CLEAN, usn -1 and no name. With usn -1, neither the usn=0 create query nor the
     * usn>0 update query picks the row up. A negative insert result is turned into a SQLException.
     */
    public static long insertForwardReference(SQLiteDatabase db, String guid) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("state", NotebookState.FORWARD_REF.getCode());
        values.put("dirty", DirtyState.CLEAN.getValue());
        values.put("guid", guid);
        values.put("usn", -1);
        values.put("offline", Boolean.FALSE);
        long id = db.insert("notebooks", null, values);
        if (id < 0) {
            throw new SQLException("Failed create of forward reference: " + values);
        }
        return id;
    }

    private long insertNotebook(SQLiteDatabase db, ClientNotebook notebook) {
        ContentValues values = toContentValues(notebook);
        log("Creating notebook(%s) values(%s)", notebook.toString(), values.toString());
        // insertOrThrow raises instead of returning -1, for example when the name or guid collides
        // with the unique indexes from NotebookSchema.
        return db.insertOrThrow("notebooks", null, values);
    }

    /**
     * Copies only columns present in the cursor, so a projection such as just _id leaves the other
     * fields as they were. A null string value also leaves its field untouched rather than
     * clearing it.
     */
    protected final void fillFromCursor(Notebook into, Cursor c) {
        String value = getStringOrNull(c, "guid");
        if (value != null) {
            into.setGuid(value);
        }
        value = getStringOrNull(c, "name");
        if (value != null) {
            into.setName(value);
        }
        int columnIndex = findColumnIndex(c, "usn");
        if (columnIndex >= 0) {
            into.setUpdateSequenceNum(c.getInt(columnIndex));
        }
        columnIndex = findColumnIndex(c, "default_notebook");
        if (columnIndex >= 0) {
            into.setDefaultNotebook(c.getInt(columnIndex) != 0);
        }
        value = getStringOrNull(c, "stack");
        if (value != null) {
            into.setStack(value);
        }

        if (dbHelper.getOptions().getAccessLevel() != AccessLevel.NO_ACCESS) {
            int publishedIndex = findColumnIndex(c, "published");
            if (publishedIndex >= 0) {
                into.setPublished(c.getInt(publishedIndex) != 0);
            }
            String publishedUri = getStringOrNull(c, "published_uri");
            String publishedDescription = getStringOrNull(c, "published_description");
            int publishingOrderIndex = findColumnIndex(c, "publishing_order");
            int publishingAscendingIndex = findColumnIndex(c, "publishing_ascending");
            // A Publishing object is attached only when the uri or description holds a value or
            // the order or ascending column exists. Otherwise the notebook keeps whatever
            // publishing it already had.
            if (publishedUri != null || publishedDescription != null || publishingOrderIndex >= 0 || publishingAscendingIndex >= 0) {
                Publishing publishing = new Publishing();
                if (publishedUri != null) {
                    publishing.setUri(publishedUri);
                }
                if (publishedDescription != null) {
                    publishing.setDescription(publishedDescription);
                }
                if (publishingOrderIndex >= 0) {
                    publishing.setOrder(NoteSortOrder.findByValue(c.getInt(publishingOrderIndex)));
                }
                if (publishingAscendingIndex >= 0) {
                    publishing.setAscending(c.getInt(publishingAscendingIndex) != 0);
                }
                into.setPublishing(publishing);
            }
        }

        // The local-only columns _id, dirty, offline and state are read only into ClientNotebook
        // instances; a plain Notebook has no fields for them.
        if (into instanceof ClientNotebook) {
            ClientNotebook ccNotebook = (ClientNotebook) into;
            columnIndex = findColumnIndex(c, "_id");
            if (columnIndex >= 0) {
                ccNotebook.setLocalId(c.getLong(columnIndex));
            }
            columnIndex = findColumnIndex(c, "dirty");
            if (columnIndex >= 0) {
                ccNotebook.setReference(DirtyState.fromValue(c.getInt(columnIndex)));
            }
            columnIndex = findColumnIndex(c, "offline");
            if (columnIndex >= 0) {
                ccNotebook.setOffline(c.getInt(columnIndex) != 0);
            }
            columnIndex = findColumnIndex(c, "state");
            if (columnIndex >= 0) {
                // fromCode throws IllegalArgumentException for a stored code other than 0, 1 or 2.
                ccNotebook.setNotebookState(NotebookState.fromCode(c.getInt(columnIndex)));
            }
        }
    }

    /**
     * Saves the provided ClientNotebook to the database
     */
    public final void insertNewNotebook(ClientNotebook notebook) throws MediaStateException {
        insertNewNotebook(dbHelper.getWritableDb(), notebook);
    }

    /**
     * Forces DIRTY, NORMAL and usn 0 before the insert, which is what puts the new row into the
     * create-upload query. The returned row id becomes the notebook's local id.
     */
    private void insertNewNotebook(SQLiteDatabase db, ClientNotebook notebook) {
        notebook.setReference(DirtyState.DIRTY);
        notebook.setNotebookState(NotebookState.NORMAL);
        notebook.setUpdateSequenceNum(0);
        notebook.setLocalId(insertNotebook(db, notebook));
    }

    /**
     * Records a notebook from sync
     */
    private void syncCreate(Notebook notebook) throws SQLException {
        // Server notebooks are stored as CLEAN, not offline and NORMAL whatever toContentValues
        // derived, because these puts replace any existing keys in the ContentValues.
        ContentValues values = toContentValues(notebook);
        values.put("dirty", DirtyState.CLEAN.getValue());
        values.put("offline", 0);
        values.put("state", NotebookState.NORMAL.getCode());
        log("NotebookDao.syncCreate called on nb(%s), using values(%s)", notebook, values);
        SQLiteDatabase db = dbHelper.getSyncDb();
        final long nid = db.insert("notebooks", null, values);
        if (nid < 0) {
            Log.e("NotebookDao", "Failed sync-create of notebook: " + values);
            throw new SQLException("Failed sync-create of notebook: " + notebook.toString());
        }
    }

    /**
     * Saves the provided ClientNotebook to the database
     */
    public final void updateNotebook(ClientNotebook notebook) throws MediaStateException, SQLException {

        SQLiteDatabase db = dbHelper.getWritableDb();

        // Marked DIRTY before writing, so once the row has a server usn it shows up in the
        // update-upload query.
        notebook.setReference(DirtyState.DIRTY);
        log("NotebookDao.updateNotebook called id(%s)", notebook.getLocalId(), notebook.getGuid());

        writeNotebookUpdate(db, notebook);
    }

    /**
     * Updates the db with the results of uploading a notebook.
     *
     * @param db The android db
     * @param id Local id of the notebook
     * @param usn USN assigned by server
     * @param guid GUID returned by server
     */
    public final void updateAfterUpload(SQLiteDatabase db, long id, int usn, String guid) throws EntityFailureException {
        updateAfterUpload(db, "notebooks", id, usn, guid);
    }

    private void saveFromServer(Notebook notebook) throws SQLException {
        // Values coming from sync are stored as CLEAN and NORMAL, so the write does not queue them
        // for upload again.
        ClientNotebook clientNotebook = new ClientNotebook(notebook, DirtyState.CLEAN, NotebookState.NORMAL, false);
        writeNotebookUpdate(dbHelper.getSyncDb(), clientNotebook);
    }

    private void resolveNotebookConflict(Notebook notebook) throws MediaStateException, EntityFailureException, SQLException {
        resolveConflict(notebook, "notebooks");
    }

    /**
     * Updates every row with this guid in one transaction. ZOMBIE also renames the row to DELETED
     * followed by a newline and the guid; for guid abc the name becomes DELETED, newline, abc.
     * This frees the old name under the unique name index, and the new name stays unique because
     * guids are unique.
     */
    private static void updateNotebookState(SQLiteDatabase syncDb, String guid, NotebookState state) {
        if (TextUtils.isEmpty(guid)) {
            throw new IllegalArgumentException("GUID is empty in updateNotebookState");
        }
        if (state == null) {
            throw new IllegalArgumentException("State is null in updateNotebookState");
        }
        String[] argValues = new String[] { guid };
        syncDb.beginTransaction();
        try {
            String newName = null;
            updateState(syncDb, "guid=?", argValues, state);
            if (state == NotebookState.ZOMBIE) {
                newName = "DELETED\n" + guid;
                updateName(syncDb, "guid=?", argValues, newName);
                String.format("Name of notebook(%s) was updated to (%s)", guid, newName);
            }
            syncDb.setTransactionSuccessful();
        } finally {
            syncDb.endTransaction();
        }
    }

    private static int updateState(SQLiteDatabase db, String where, String[] args, NotebookState state) {
        ContentValues values = new ContentValues();
        values.put("state", state.getCode());
        return db.update("notebooks", values, where, args);
    }

    private static int updateName(SQLiteDatabase db, String where, String[] args, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return db.update("notebooks", values, where, args);
    }

    /**
     * Builds row values from the fields the notebook has set, passing each has-flag to its put
     * helper next to the value. publishing_order is stored as the sort order's integer value, and
     * the ternary calls getOrder() only when hasOrder() is true.
     */
    private ContentValues toContentValues(Notebook notebook) {
        ContentValues values = new ContentValues();
        putStringOrNull(values, notebook.hasGuid(), "guid", notebook.getGuid());
        putRequiredString(values, notebook.hasName(), "name", notebook.getName());
        putRequiredInt(values, notebook.hasUpdateSequenceNum(), "usn", notebook.getUpdateSequenceNum());
        putBooleanOrNull(values, notebook.hasDefaultNotebook(), "default_notebook", notebook.isDefaultNotebook());
        putStringOrNull(values, notebook.hasStack(), "stack", notebook.getStack());
        if (dbHelper.getOptions().getAccessLevel() != AccessLevel.NO_ACCESS) {
            putBooleanOrNull(values, notebook.hasPublished(), "published", notebook.isPublished());
            if (notebook.hasPublishing()) {
                Publishing publishing = notebook.getPublishing();
                putStringOrNull(values, publishing.hasUri(), "published_uri", publishing.getUri());
                putStringOrNull(values, publishing.hasDescription(), "published_description", publishing.getDescription());
                putDoubleOrNull(values, publishing.hasOrder(), "publishing_order", publishing.hasOrder() ? (double) publishing.getOrder().getValue() : 0d);
                putBooleanOrNull(values, publishing.hasAscending(), "publishing_ascending", publishing.isAscending());
            }
        }
        if (notebook instanceof ClientNotebook) {
            ClientNotebook ccNotebook = (ClientNotebook) notebook;
            // dirty and state are written only for a ClientNotebook; for a plain Notebook the
            // caller adds them, as syncCreate does.
            putRequiredInt(values, ccNotebook.hasReference(), "dirty", ccNotebook.getReference().getValue());
            putBooleanOrNull(values, ccNotebook.isOfflineSet(), "offline", ccNotebook.isOffline());
            putRequiredInt(values, ccNotebook.hasNotebookState(), "state", ccNotebook.getNotebookState().getCode());
        }
        return values;
    }

    private void writeNotebookUpdate(SQLiteDatabase db, ClientNotebook notebook) throws SQLException {
        String[] argValues;
        String where;
        // The row is matched by _id when a local id exists, and by guid only otherwise. With
        // neither, the call fails before any transaction starts.
        if (notebook.hasLocalId()) {
            where = "_id=?";
            argValues = new String[] {Long.toString(notebook.getLocalId())};
        }
        else if (notebook.hasGuid()) {
            where = "guid=?";
            argValues = new String[] {notebook.getGuid()};
        }
        else {
            throw new IllegalArgumentException("Neither ID nor GUID for update");
        }
        db.beginTransaction();
        try {
            // Clears the flag on every row marked 1 so that at most one default remains. The
            // target row gets its flag back from the update below, and both steps roll back
            // together if that update fails.
            if (notebook.hasDefaultNotebook() && notebook.isDefaultNotebook()) {
                ContentValues valuesO = new ContentValues();
                valuesO.put("default_notebook", 0);
                db.update("notebooks", valuesO, "default_notebook=?", new String[] {"1"});
            }
            ContentValues values = toContentValues(notebook);
            log("Updating notebook(%s) values(%s)", notebook.toString(), values.toString());
            // Exactly one row must change. No match raises SQLException and more than one raises
            // IllegalStateException, and either way the transaction, including the default-flag
            // reset, is rolled back.
            int updates = db.update("notebooks", values, where, argValues);
            if (updates > 1) { // Paranoia check
                throw new IllegalStateException("Multiple rows updated, notebook: " + notebook);
            }
            else if (updates <= 0) {
                throw new SQLException("Failed update of notebook: " + notebook.toString());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes NotebookState.ZOMBIE notebooks that no longer have notes
     *
     * @param db The DB to use
     */
    public static void deleteZombieNotebooks(SQLiteDatabase db) {
        // Deletes in one statement every zombie that owns no notes; a zombie that still has notes
        // survives until a later call after its notes are gone.
        int deleted = db.delete("notebooks", purgeClause, null);
        log("Deleted %d zombie notebooks", deleted);
    }

    private static void log(String format, Object... args) {
        if (logLevel <= 3) {
            String.format(format, args);
        }
    }

}
