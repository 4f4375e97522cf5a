/*
 * Uploads locally changed notebooks one cursor row at a time. load() advances the shared cursor
 * and builds a notebook from that row. update() then marks the same row CLEANING in a committed
 * transaction, sends the notebook to the server and stores the update sequence number it returns.
 * Each update() must follow a load() that returned a notebook, because update() clears the held
 * notebook whether it succeeds or fails.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.api.type.NotFoundException;
import com.evernote.api.type.Notebook;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.dao.EntityFailureException;

public final class NotebookUploadIterator extends UploadUpdateIterator {

  /**
   * Returns 0 on every call.
   */
  @Override
  public final long lastUsn() {
    return 0;
  }


  // FIELDS /////////////////////////////////////////////////////////////////

  /**
   * The next notebook instance to upload
   */
  private Notebook nextNotebook = null;

  // CONSTRUCTORS ///////////////////////////////////////////////////////////

  private NotebookDao store = null;

  /**
   * The cursor goes to the parent constructor; a null cursor is logged as zero rows.
   */
  public NotebookUploadIterator(Cursor cursor, NotebookDao notebookDao) {
    super("Notebook", cursor);

    NotebookLog.log("Update constructor, #rows(%d)", cursor == null ? 0
                                                                   : cursor.getCount());

    store = notebookDao;
  }

  // METHODS ////////////////////////////////////////////////////////////////

  private Notebook fetchNext() {
    Notebook result = null;

    // Returns null when the cursor has no further row, and in that case leaves nextNotebook
    // unchanged.
    if (com.evernote.client.sync.engine.CursorUtils.moveNext(cursor)) {
      nextNotebook = new ClientNotebook();
      result = nextNotebook;

      store.fillFromCursor(nextNotebook, cursor);

      NotebookLog.log("Update.next on(%s)", nextNotebook);
    }

    return result;
  }

  @Override
  public final Object load() {
    return fetchNext();
  }

  @Override
  public final int update(NoteStoreClient noteStore)
      throws MediaStateException, EntityFailureException, NotFoundException {

    // Stops an update() that has no successful load() before it, and a second update() on the same
    // notebook, since the finally block below clears nextNotebook.
    if (nextNotebook == null) {
      Log.w("NbUploadIter", "No 'next' notebook for update");
      throw new IllegalStateException("No 'next' notebook for update");
    }

    int result = 0;
    SQLiteDatabase db = store.getWritableDatabase();
    try {
      long nbId = 0;

      db.beginTransaction();
      try {
        // The id comes from the cursor's current row, the one load() last moved to, so the cursor
        // must not move between load() and update().
        nbId = NotebookDao.getId(cursor);

        NotebookLog.log("update updating(%d) on server", nbId);

        // Committing CLEANING before the network call keeps that state stored even if
        // updateNotebook throws.
        store.setDirtyById(db, nbId, DirtyState.CLEANING);
        db.setTransactionSuccessful();
      }
      finally {
        db.endTransaction();
      }

      // The server's update sequence number becomes the result and is written back to the row
      // below, outside any transaction.
      result = noteStore.updateNotebook(nextNotebook);

      NotebookLog.log("update back from server, usn(%d)", result);

      store.updateAfterUpload(db, nbId, result, null);
    } finally {
      nextNotebook = null;
    }

    return result;
  }

}
