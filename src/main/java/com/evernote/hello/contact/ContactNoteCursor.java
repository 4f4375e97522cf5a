/*
 * Iterates notes from a cursor for upload. Each step loads the row's note as a Contact through
 * ContactLoader, with its contact-level resources attached, before the base iterator's nextNote
 * runs.
 */
package com.evernote.hello.contact;

import android.database.Cursor;

import com.evernote.api.type.Note;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao2.ContentWriter;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.NoteUploadIterator;

public final class ContactNoteCursor extends NoteUploadIterator
{

    public ContactNoteCursor(Cursor cursor, EncounterDatabase encounterDatabase, ContentWriter contentWriter)
    {
        super(cursor, encounterDatabase, contentWriter);
    }

    @Override
    public final Note nextNote() throws MediaStateException, EntityFailureException
    {
        EncounterDao encounterDao = ((EncounterDatabase)daoFactory).getNoteResourceDao();
        // Null when the cursor has no next row; the peek leaves the cursor on its current row for
        // the base class.
        currentNote = ContactLoader.readContact(cursor, encounterDao, idColumnIndex, daoFactory);
        return super.nextNote();
    }

    @Override
    public final Object load() throws MediaStateException, EntityFailureException
    {
        return nextNote();
    }
}
