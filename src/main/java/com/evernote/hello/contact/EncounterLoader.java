/*
 * Walks note rows from a cursor and builds each one as a contact. nextNote reads the current row
 * through ContactLoader.readContact into currentNote, then hands off to the superclass step. load
 * just returns nextNote's result.
 */
package com.evernote.hello.contact;

import android.database.Cursor;

import com.evernote.api.type.Note;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao2.ContentWriter;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.NoteUpdateIterator;

public final class EncounterLoader extends NoteUpdateIterator {

    @Override
    public final Object load() throws MediaStateException, EntityFailureException {
        return nextNote();
    }

    public EncounterLoader(Cursor c, EncounterDatabase db, ContentWriter resourceContentWriter) {
        super(c, db, resourceContentWriter);
    }

    @Override
    public final Note nextNote() throws MediaStateException, EntityFailureException {
        // The cast requires the dao passed to the constructor to be an EncounterDatabase. A null
        // EncounterDao is passed on unchanged.
        EncounterDao noteDao = ((EncounterDatabase)dao).getNoteResourceDao();
        currentNote = ContactLoader.readContact(cursor, noteDao, idColumn, dao);
        return super.nextNote();
    }
}
