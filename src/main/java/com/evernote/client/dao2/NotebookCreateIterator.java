/*
 * Uploads notebooks that exist only locally, one cursor row at a time. load reads the next row
 * into a new ClientNotebook held as pendingNotebook. create sends that pending notebook to the
 * server and records the returned USN and guid against the row's local id. load and create must
 * alternate, because create takes the id from the cursor's current row and clears pendingNotebook
 * whether or not the upload succeeds.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.api.type.Notebook;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.engine.CursorUtils;
import com.evernote.api.type.NotFoundException;

/**
 * Create notebooks iterator.
 */
public final class NotebookCreateIterator extends UploadCreateIterator {

    /**
     * Set by nextNotebook and cleared by createNotebook. While it is null, create throws
     * IllegalStateException, so each loaded notebook can be sent at most once.
     */
    private Notebook pendingNotebook = null;
    private NotebookDao notebookDao = null;

    /**
     * @param c cursor
     * @param nbDao the DAO
     */
    public NotebookCreateIterator(Cursor c, NotebookDao nbDao) {
        super("Notebook", c);
        NotebookLog.log("Create constructor, #rows(%d)", c == null ? 0 : c.getCount());
        notebookDao = nbDao;
    }

    /**
     * Returns the next notebook in the iterator. Caller should process this
     * before calling 'next' again.
     */
    private Notebook nextNotebook() {
        // Caller MUST process this before we call next again...
        Notebook notebook = null;
        if (CursorUtils.moveNext(cursor)) {
            // A fresh object per row, unlike a reused buffer, so a notebook handed out earlier is
            // not overwritten by the next load.
            notebook = pendingNotebook = new ClientNotebook();
            notebookDao.fillFromCursor(notebook, cursor);
            NotebookLog.log("Create.next on(%s)", notebook);
        }
        return notebook;
    }

    /**
     * Creates the pending notebook
     *
     * @param client the client
     * @return the created notebook
     * @throws MediaStateException
     * @throws EntityFailureException
     * @throws NotFoundException
     */
    private Notebook createNotebook(NoteStoreClient client) throws MediaStateException, EntityFailureException,
            NotFoundException {
        if (pendingNotebook == null) {
            Log.w("NbUploadIter", "No 'next' Notebook for create");
            throw new IllegalStateException("No 'next' Notebook for create");
        }
        long pendingId = 0;
        SQLiteDatabase db = notebookDao.getWritableDatabase();
        Notebook notebook;
        try {

            // The row is marked CLEANING in its own short transaction, committed before the server
            // call, so no database transaction stays open across the network request.
            db.beginTransaction();
            try {
                // The id comes from the cursor's current row. That row is the pending notebook's
                // row only because load and create alternate.
                pendingId = NotebookDao.getId(cursor);
                NotebookLog.log("create creating(%d) on server", pendingId);
                notebookDao.setDirtyById(db, pendingId, DirtyState.CLEANING);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            NotebookLog.log("create about to upload(%d) to server", pendingId);
            notebook = client.createNotebook(pendingNotebook);
            NotebookLog.log("create from server(%s)", notebook);
            // Runs only if createNotebook returned; if the server call throws, this is skipped and
            // the row keeps the CLEANING state set above.
            notebookDao.updateAfterUpload(db, pendingId, notebook.getUpdateSequenceNum(), notebook.getGuid());

        } finally {
            // Cleared on success and on failure alike, so a retry needs a new load.
            pendingNotebook = null;
        }

        return notebook;
    }

    @Override
    public final long lastUsn() {
        return 0;
    }

    @Override
    public final Object load() {
        return nextNotebook();
    }

    @Override
    public final Object create(NoteStoreClient client) throws MediaStateException, EntityFailureException, NotFoundException {
        return createNotebook(client);
    }
}
