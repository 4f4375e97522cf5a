/*
 * Walks a cursor of note rows and pushes each row to the server as an update. Each load (through
 * nextNote) advances the cursor and fills one reused ClientNote from the row. update then sends
 * that note, writes the server's reply back to the local database and resets the note. Calls must
 * alternate, because update needs a note from a prior load. The shared resultMap carries whatever
 * filling recorded over to the post-upload write.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.util.Log;

import com.evernote.api.type.Note;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.engine.CursorUtils;
import com.evernote.thrift.EvernoteServiceException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Update notes iterator.
 */
public class NoteUpdateIterator extends UploadUpdateIterator {

    /**
     * Scratch map handed to fillNoteFromCursor while loading and to updateAfterOp after the
     * upload. Whatever filling records for the current note is therefore still at hand when the
     * server result is written back.
     */
    protected Map resultMap;
    protected NoteDao noteDao;
    /**
     * A single instance is refilled for every row, so each nextNote returns the same object. A
     * caller must finish with one note before loading the next, or its fields are overwritten.
     */
    protected ClientNote currentNote;
    protected AndroidClientDao dao;
    protected ContentWriter syncContext;
    protected int idColumn;

    /**
     * Constructs iterator from a cursor.
     *
     * @param cr cursor
     * @param dao the dao
     * @param sync the sync context
     */
    public NoteUpdateIterator(Cursor cr, AndroidClientDao dao, ContentWriter sync) {
        super("Note", cr);
        NoteUploadHelper.logDebug("NoteUploadIter.Update constructor, %d rows", cr == null ? 0 : cr.getCount());
        this.dao = dao;
        currentNote = new ClientNote();
        noteDao = dao.getAndroidNoteDao();
        // getColumnIndexOrThrow throws if the cursor has no _id column, so the query feeding this
        // iterator must include it.
        idColumn = cr.getColumnIndexOrThrow("_id");
        resultMap = new HashMap();
        syncContext = sync;
    }

    /**
     * Obtains the next note in the cursor.
     *
     * @return the next note
     * @throws EntityFailureException
     * @throws MediaStateException
     */
    public Note nextNote() throws MediaStateException, EntityFailureException {
        ClientNote n = null;
        if (CursorUtils.moveNext(cursor)) {
            n = currentNote;
            NoteUploadHelper.fillNoteFromCursor(dao.getWritableDb(), cursor, noteDao, resultMap, n, dao, syncContext);
        }
        return n;
    }

    /**
     * Updates the current note on the server.
     *
     * @param client the client
     * @return USN of entity just updated
     * @throws EntityFailureException
     * @throws MediaStateException
     * @throws EvernoteServiceException
     * @throws SQLException
     */
    @Override
    public final int update(NoteStoreClient client)
            throws MediaStateException, EntityFailureException, EvernoteServiceException, SQLException {

        // Stops an update that has no successfully loaded note, for example a second update
        // without a nextNote in between.
        if (currentNote == null || currentNote.getGuid() == null) {
            Log.w("NoteUploadIter", "No 'next' note for update");
            throw new IllegalStateException("No 'next' note for update");
        }
        // success becomes true only after both the server call and the local write-back finish.
        // Any exception before that leaves it false, and the finally block marks the row dirty
        // again so a later sync retries it.
        boolean success = false;
        try {
            NoteUploadHelper.logDebug("NoteUploadIter.update about to update on server: %s", currentNote);
            Note note = client.updateNote(currentNote);
            NoteUploadHelper.logDebug("NoteUploadIter.update updated on server and got back %s", note);
            NoteUploadHelper.updateAfterOp(dao.getWritableDb(), dao, note, currentNote.getLocalId(), false, resultMap);
            success = true;
            return note.getUpdateSequenceNum();
        } finally {
            if (!success) {
                noteDao.markNoteDirty(currentNote.getLocalId());
            }
            // Runs whether or not the upload succeeded, so the next update always depends on a
            // fresh nextNote.
            currentNote.reset();
        }
    }

    @Override
    public Object load() throws MediaStateException, EntityFailureException {
        return nextNote();
    }

    @Override
    public final long lastUsn() {
        return currentNote != null ? NoteUploadHelper.getUploadSize(currentNote) : 0;
    }
}
