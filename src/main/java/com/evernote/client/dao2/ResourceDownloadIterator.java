/*
 * Walks the resources whose bodies are not yet cached locally and downloads each one into the
 * session's data directory. The constructor opens a cursor over note id, guid, hash and length for
 * those rows and resolves the data directory. describe(), also reached through load(), advances
 * the cursor and returns the row's guid. restore() downloads the body for the row the cursor is
 * on, and reset() closes the cursor.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.dao.EntityFailureException;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class ResourceDownloadIterator implements com.evernote.client.sync.engine.SyncState {

  // CONSTANTS //////////////////////////////////////////////////////////////

  private static final String TAG = ResourceDownloadIterator.class.getSimpleName();

  /**
   * Column positions in the cursor, set by bindColumns; each is -1 when the column is absent.
   */
  protected int guidColumn;
  protected int noteIdColumn;
  protected int hashColumn;
  protected int lengthColumn;

  /**
   * Number of matching rows when the cursor was opened; 0 if the query gave no cursor.
   */
  protected int resourceCount;

  /**
   * The DAO access we need
   */
  protected ResourceDao        store;

  /**
   * The Android cursor for database access
   */
  protected Cursor             cursor    = null;

  protected File dataDir;

  // CONSTRUCTORS /////////////////////////////////////////////////////////////

  public ResourceDownloadIterator(ResourceDao resourceDao) throws MediaStateException {
    this.store = resourceDao;
    initCursor();
  }

  // HELPERS ////////////////////////////////////////////////////////////////

  private void initCursor() throws MediaStateException {
    // On any failure the half-built cursor is closed before the error is rethrown, and the cursor
    // field is assigned only once every step has succeeded.
    Cursor c = null;

    AndroidClientDao dbProvider = this.store.getDatabaseProvider();
    SQLiteDatabase db = dbProvider.getWritableDb();
    try {
      c = queryResources(db, new String[] {"note_id", "guid", "res_hash",
          "res_length" });

      bindColumns(c);

      // Only guid, note_id and hash are required here; the length index is not checked.
      checkColumns();

      LoginInfo loginInfo = dbProvider.getSession();
      // A missing session or an empty data-dir aborts construction with IllegalArgumentException.
      if (loginInfo == null || TextUtils.isEmpty(loginInfo.getDataDir())) {
        throw new IllegalArgumentException("Require data-dir in loginInfo");
      }
      dataDir = new File(loginInfo.getDataDir());

      resourceCount = c != null ? c.getCount() : 0;
    }
    catch (Throwable t) {
      if (c != null) {
        c.close();
      }
      throw t;
    }

    cursor = c;
  }

  private void bindColumns(Cursor c) {
    guidColumn = c.getColumnIndex("guid");
    noteIdColumn = c.getColumnIndex("note_id");
    hashColumn = c.getColumnIndex("res_hash");
    lengthColumn = c.getColumnIndex("res_length");
  }

  private void checkColumns() {
    if (guidColumn < 0 || noteIdColumn < 0 || hashColumn < 0) {
      throw new IllegalStateException(
          String.format("Require GUID(%d) and NOTE-ID(%d) and RESOURCE-HASH(%d)", guidColumn,
              noteIdColumn, hashColumn));
    }
  }

  // QUERY HELPERS ///////////////////////////////////////////////////////////////////

  private static Cursor queryResources(SQLiteDatabase db, String[] fields) {
    // Selects rows with res_cached=0 and res_length>0, meaning bodies not stored locally that have
    // content to fetch. A row with res_cached 0 and res_length 2048 is returned; one with
    // res_length 0 is not.
    return db.query("resources", fields, String.format("%s=0 AND %s>0",
        "res_cached", "res_length"), null, null, null, null);
  }

  @Override
  public final String describe() {
    String guid = null;
    // Each call moves the cursor forward one row, so describe() and load() both consume a row;
    // null means the rows are exhausted.
    if (com.evernote.client.sync.engine.CursorUtils.moveNext(cursor)) {
      guid = cursor.getString(guidColumn);
    }
    return guid;
  }

  @Override
  public final void restore(NoteStoreClient noteStore)
      throws EntityFailureException, IOException, NoSuchAlgorithmException {
    // Reads the row that the last describe() or next() moved to. One of them must have returned
    // a non-null guid first.
    String guid = cursor.getString(guidColumn);
    long noteId = cursor.getLong(noteIdColumn);
    byte[] hash = cursor.getBlob(hashColumn);
    int length = cursor.getInt(lengthColumn);

    // The stored hash blob is turned into hex text, then passed to writeResourceBody along with
    // the directory, guid, length and owning note id.
    String hex = com.evernote.codec.ByteCodec.toHex(hash);
    store.writeResourceBody(noteStore, dataDir, guid, hex, length, noteId);
  }

  @Override
  public final void reset() {
    if (cursor != null) {
      // Setting the field to null after closing keeps a second reset() from closing the cursor
      // again.
      cursor.close();
      cursor = null;
    }
  }

  @Override
  public final Object load() {
    return describe();
  }
}
