/*
 * Downloads the content of matching notes one at a time. The constructor opens a cursor over note
 * rows, describe steps it forward and returns the guid, and restore fetches the resource bodies
 * and then the note content for that same row. Calls must alternate describe then restore, because
 * restore reads whatever row the last describe reached; load is only another name for describe.
 * After reset, describe returns null.
 */
package com.evernote.hello.contact;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.ResourceDao;
import com.evernote.client.dao2.TrackingCursorFactory;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.engine.SyncState;
import com.evernote.codec.ByteCodec;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Walks the guids of matching notes through one cursor that this object owns. reset releases the
 * cursor; download works on the row reached last.
 */
public final class EncounterContentIterator implements SyncState
{
    /**
     * Opens a cursor over the non-deleted encounter and profile notes with status 2.
     *
     * @param encounterDao EncounterDao for reading encounters
     */
    public EncounterContentIterator(EncounterDao encounterDao) throws MediaStateException
    {
        super();

        this.session = encounterDao;
        AndroidClientDao androidClientDao = session.getDao();

        // With the escaped patterns this reads status=2 AND (content_class LIKE
        // 'evernote.hello.encounter%' OR content_class LIKE 'evernote.hello.profile%') AND deleted
        // IS NULL, so each prefix matches any class name that starts with it.
        String where = String.format("%s=%d AND (%s LIKE %s OR %s LIKE %s) AND %s IS NULL",
                "status", 2, "content_class", DatabaseUtils.sqlEscapeString("evernote.hello.encounter%"),
                "content_class", DatabaseUtils.sqlEscapeString("evernote.hello.profile%"), "deleted");

        String[] DEFAULT_SELECTION = null;
        String DEFAULT_SORT_ORDER = null;

        String columns[] = {"_id", "guid"};
        cursor = null;

        SQLiteDatabase writableDb = androidClientDao.getWritableDb();
        try
        {
            cursor = TrackingCursorFactory.query(session.isClosed(), writableDb, "notes",
                    columns, where, DEFAULT_SELECTION, DEFAULT_SORT_ORDER);

            idColumn = -1;
            guidColumn = -1;
            if (cursor != null)
            {
                idColumn = cursor.getColumnIndex("_id");
                guidColumn = cursor.getColumnIndex("guid");
            }

            // A null cursor leaves both indexes at -1, so it fails here just like a cursor that
            // lacks either column.
            if (guidColumn < 0 || idColumn < 0)
                throw new IllegalStateException(String.format("Require _ID(%d) and GUID(%d) columns indexes", idColumn, guidColumn));

            rowCount = cursor == null ? 0 : cursor.getCount();
        }
        catch (Throwable throwable)
        {
            // Closes the cursor on any failure, the column check above included, so a half-built
            // iterator keeps no cursor open; the same throwable is rethrown.
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
            throw throwable;
        }
    }

    /**
     * The first call moves to the first row and each later call one row forward. Returns false at
     * the end, on an empty result, or once reset has nulled the cursor.
     */
    private boolean moveToNextRow()
    {
        boolean success = false;

        if (cursor != null)
        {
            if (cursor.isBeforeFirst())
                success = cursor.moveToFirst();
            else
                success = cursor.moveToNext();
        }

        return success;
    }

    @Override
    public final String describe()
    {
        // Null once rows run out, so callers loop until they see null.
        String noteGuid = null;

        if (moveToNextRow())
            noteGuid = cursor.getString(guidColumn);

        return noteGuid;
    }

    @Override
    public final void restore(NoteStoreClient noteStoreClient) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        Log.e("EncntrCntDwnldIter", "download(...)");
        // Needs the cursor on a row, so call this only after describe has returned a non-null
        // guid.
        String noteGuid = cursor.getString(guidColumn);

        downloadResources(noteStoreClient, session.getDao());
        // Downloads and stores the note content only after every resource body was written; an
        // exception from the resource download leaves the note for the next pass.
        session.downloadContent(noteGuid);
    }

    @Override
    public final Object load()
    {
        return describe();
    }

    @Override
    public final void reset()
    {
        if (cursor != null)
        {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Reads the note id from the outer cursor's current row, so it must run while that cursor
     * still sits on the row describe reached.
     */
    private void downloadResources(NoteStoreClient noteStoreClient, AndroidClientDao androidClientDao) throws EntityFailureException, IOException, NoSuchAlgorithmException
    {
        ResourceDao resourceDao = androidClientDao.getAndroidResourceDao();
        long noteId = cursor.getLong(idColumn);

        String messagePrefix = "downloadRelatedResources(). NoteId: " + noteId;

        Cursor resourceCursor = null;
        SQLiteDatabase writableDb = androidClientDao.getWritableDb();
        try
        {
            String DEFAULT_SELECTION = null;
            String[] columns = {"guid", "res_hash", "res_length"};

            resourceCursor = resourceDao.queryResourcesForNote(writableDb, noteId, columns, DEFAULT_SELECTION);
            // A note with no resource rows skips the loop and the data-dir check below.
            if (resourceCursor != null && resourceCursor.moveToFirst())
            {
                String countMessage = "Going to download resources. Count: " + resourceCursor.getCount();

                int guidColumn = resourceCursor.getColumnIndexOrThrow("guid");
                int hashColumn = resourceCursor.getColumnIndexOrThrow("res_hash");
                int bodyLengthColumn = resourceCursor.getColumnIndexOrThrow("res_length");

                LoginInfo loginInfo = androidClientDao.getSession();

                // Checked once per note, before any resource body is written.
                if (loginInfo == null || TextUtils.isEmpty(loginInfo.getDataDir()))
                    throw new IllegalArgumentException("Require data-dir in loginInfo");

                File dataDir = new File(loginInfo.getDataDir());
                // do-while, because moveToFirst has already placed the cursor on the first row.
                do
                {
                    String guid = resourceCursor.getString(guidColumn);
                    int bodyLength = resourceCursor.getInt(bodyLengthColumn);
                    // The hash is stored as bytes and passed on in hex form.
                    String hexHash = ByteCodec.toHex(resourceCursor.getBlob(hashColumn));

                    String resourceMessage = "Download content of resource. guid: " + guid;
                    resourceDao.writeResourceBody(writableDb, noteStoreClient, dataDir, guid, hexHash, bodyLength, noteId);
                }
                while (resourceCursor.moveToNext());
            }
        }
        finally
        {
            // Runs on success and on failure, so the resource cursor never outlives this call.
            if (resourceCursor != null)
                resourceCursor.close();
        }
    }

    /**
     * Owned by this object: opened in the constructor, then closed and nulled by reset or by a
     * constructor failure.
     */
    private Cursor cursor;
    private EncounterDao session;
    private int guidColumn;
    private int idColumn;
    private int rowCount;
}
