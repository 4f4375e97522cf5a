/*
 * Walks the notes whose content still needs downloading and fetches each into the account's data
 * directory. The constructor queries the "notes" table for rows with status 2 and no deleted
 * value, saving the _id and guid column positions and the row count. It fails fast if those
 * columns or the session's data directory are missing. describe, and load, which calls it, advance
 * the cursor and return the next guid, or null when rows run out. restore then downloads the note
 * at the current row through NoteDao.downloadContentTo, so each restore must follow a describe or
 * load that returned non-null, and reset closes the cursor.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.engine.CursorUtils;
import com.evernote.client.sync.engine.SyncState;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public final class NoteContentDownloadIterator implements SyncState {

  private static final String TAG = "NoteContentDwnldIter";

  protected static volatile int LOG_LEVEL = Log.DEBUG;

  private NoteDao source;
  private File dataDir;
  private Cursor cursor;
  private int guidIndex;
  private int idIndex;
  private int itemCount;

  public NoteContentDownloadIterator(NoteDao source)
      throws MediaStateException {
    logDebug("Constructor starting");

    this.source = source;

    final AndroidClientDao dao = this.source.getDao();
    final SQLiteDatabase db = dao.getWritableDb();
    Cursor cursor = null;
    try {
      // select the non-deleted notes with status 2
      String queryPredicate = String.format("%s=%d AND %s IS NULL",
          "status",
          Integer.valueOf(2),
          "deleted");

      String[] cols = {
          "_id",
          "guid"
      };

      // True only when the source exists and reports itself closed; passed to
      // TrackingCursorFactory.query as its first argument.
      final boolean debug = this.source != null && this.source.isClosed();
      cursor = TrackingCursorFactory.query(
          debug,
          db,
          "notes",
          cols,
          queryPredicate,
          null,
          null);
      this.guidIndex = cursor.getColumnIndex("guid");
      this.idIndex = cursor.getColumnIndex("_id");
      // getColumnIndex returns -1 for a missing column, so either index below zero aborts
      // construction, and the catch below then closes the cursor.
      if (guidIndex < 0 || idIndex < 0) {
        throw new IllegalStateException(String.format("Require GUID(%d) and ID(%d)",
            guidIndex,
            idIndex));
      }

      final LoginInfo loginInfo = dao.getSession();
      if (loginInfo == null || TextUtils.isEmpty(loginInfo.getDataDir())) {
        throw new IllegalArgumentException("Require data-dir in loginInfo");
      }

      this.dataDir = new File(loginInfo.getDataDir());
      logDebug("Constructor: data-dir(%s)", dataDir.getPath());

      this.itemCount = cursor == null ? 0 : cursor.getCount();
      logDebug("Constructor: plan to download %d items", itemCount);

      this.cursor = cursor;
    } catch (Throwable e) {
      // the cursor is only kept open when construction succeeds
      if (cursor != null) {
        cursor.close();
      }
      throw e;
    }
  }

  @Override
  public final String describe() {
    // Advances with CursorUtils.moveNext first, so the first call returns the first row's guid;
    // when moveNext reports false, the result is null.
    return !CursorUtils.moveNext(this.cursor) ? null : cursor.getString(guidIndex);
  }

  @Override
  public final void restore(NoteStoreClient client)
      throws EntityFailureException, IOException, NoSuchAlgorithmException {

    String noteGuid = cursor.getString(guidIndex);
    final long notePk = cursor.getLong(idIndex);
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      String.format("Downloading note content, id(%d) guid(%s)", notePk, noteGuid);
    }
    this.source.downloadContentTo(client, this.dataDir, noteGuid, notePk);
  }

  @Override
  public final Object load() {
    return this.describe();
  }

  @Override
  public final void reset() {
    if (cursor != null) {
      cursor.close();
      // Nulling the field makes a repeated reset skip the close.
      cursor = null;
    }
  }

  private static void logDebug(String format, Object... args) {
    if (LOG_LEVEL <= Log.DEBUG) {
      String.format(format, args);
    }
  }
}
