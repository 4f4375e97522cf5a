package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.api.type.Note;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.engine.CursorUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Iterates over the notes of a cursor and creates them on the server.
 *
 * This class does not close the cursor.
 */
public class NoteUploadIterator extends UploadCreateIterator {
    /**
     * One ClientNote and one dirtyResources map are reused for every row, so create must follow
     * its own next; another next refills both.
     */
    protected AndroidClientDao daoFactory;
    protected ClientNote currentNote;
    protected NoteDao noteDao;
    protected int idColumnIndex;
    protected Map dirtyResources;
    protected ContentWriter contentWriter;

    @Override
    public Object load() throws MediaStateException, EntityFailureException {
        return nextNote();
    }

    // Implementation of the UploadCreateIterator
    @Override
    public final Object create(NoteStoreClient noteStore)
            throws MediaStateException, EntityFailureException, com.evernote.thrift.EvernoteServiceException, SQLException {
        return createNote(noteStore);
    }

    public NoteUploadIterator(Cursor nta, AndroidClientDao factory, ContentWriter contentWriter) {
        super("Note", nta);
        NoteUploadHelper.logDebug("NoteUploadIter.Create constructed with %d rows", nta == null ? 0 : nta.getCount());
        this.daoFactory = factory;
        currentNote = new ClientNote();
        noteDao = factory.getAndroidNoteDao();
        // The cursor must have an _id column, otherwise this throws IllegalArgumentException.
        idColumnIndex = nta.getColumnIndexOrThrow("_id");
        dirtyResources = new HashMap();
        this.contentWriter = contentWriter;
    }

    public Note nextNote() throws MediaStateException, EntityFailureException {
        Log.i("NoteUploadIter", "Calling next in UploadIterator.Create()");

        // Returns null when the cursor has no more rows, and otherwise always the same currentNote
        // instance, refilled from the current row.
        if (!CursorUtils.moveNext(cursor)) {
            return null;
        }

        SQLiteDatabase db = daoFactory.getWritableDb();
        NoteUploadHelper.fillNoteFromCursor(db, cursor, noteDao, dirtyResources, currentNote, daoFactory, contentWriter);

        Log.i("NoteUploadIter", "Returning from calling next in UploadIterator.Create()");

        return currentNote;
    }

    private Note createNote(NoteStoreClient noteStore) throws MediaStateException, EntityFailureException, com.evernote.thrift.EvernoteServiceException, SQLException {
        // Needs a note filled by next with its content loaded; otherwise this throws
        // IllegalStateException.
        if (currentNote == null || currentNote.getContent() == null) {
            Log.w("NoteUploadIter", "No next note for create");
            throw new IllegalStateException("No 'next' note for create");
        }

        // Call create to the server
        Note n = null;
        // Any failure, whether in the server call or in the local update after the server accepted
        // the note, marks the local note and the collected resources dirty again, so a later sync
        // retries them, resets currentNote and rethrows.
        try {
            try {
                try {
                    // Call into the server
                    NoteUploadHelper.logDebug("NoteUploadIter.create on server with(%s)", currentNote);
                    n = noteStore.createNote(currentNote);
                    NoteUploadHelper.logDebug("NoteUploadIter.create created on server, got back(%s)", n);
                } catch (Exception ex) {
                    Log.w("NoteUploadIter", "During note upload iterator, createNote on server: " +
                            ex.toString(), ex);
                    throw ex;
                }
                // was successful call!
                NoteUploadHelper.updateAfterOp(daoFactory.getWritableDb(), daoFactory, n, currentNote.getLocalId(), true, dirtyResources);
            } catch (Exception ex) {
                Log.w("NoteUploadIter", "During note upload iterator, create: " + ex.toString(), ex);
                throw ex;
            }
        } catch (Throwable failure) {
            // the upload failed: hand the note and its dirty resources back
            noteDao.markNoteDirty(currentNote.getLocalId());

            // Mark dirty all Resources in the failed batch
            for (ClientResource cres : (Collection<ClientResource>) dirtyResources.values()) {
                daoFactory.getAndroidResourceDao().markResourceDirty(cres.getLocalId());
            }

            currentNote.reset();
            throw failure;
        }

        currentNote.reset();
        return n;
    }

    @Override
    public final long lastUsn() {
        return currentNote != null ? NoteUploadHelper.getUploadSize(currentNote) : 0L;
    }
}
