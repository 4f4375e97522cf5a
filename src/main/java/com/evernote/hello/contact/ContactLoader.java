package com.evernote.hello.contact;

import android.database.Cursor;

import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.ClientNote;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.NoteUploadHelper;

import java.util.List;

public final class ContactLoader extends NoteUploadHelper
{

    /**
     * Reads the id from the row after the current one, then steps back, so the cursor ends where
     * it began. Returns null when no next row exists, which ends the iteration.
     */
    static ClientNote readContact(Cursor cursor, EncounterDao encounterDao, int idColumn, AndroidClientDao androidClientDao)
            throws MediaStateException, EntityFailureException
    {
        if (!cursor.moveToNext())
            return null;

        long noteId = cursor.getLong(idColumn);
        cursor.moveToPrevious();

        Contact contact = (Contact)encounterDao.getNoteById(noteId);
        // Attributes are looked up by contact id, not by note id. A null or empty result leaves
        // the resources as getNoteById returned them.
        List attributes = ((EncounterDatabase)androidClientDao).getAttributeTable().getAttributes(contact.getContactId());

        if (attributes != null && !attributes.isEmpty())
            contact.setResources(attributes);

        return contact;
    }
}
