/*
 * Loads one row of the resources table, found by guid or by row id, into a read-only snapshot. The
 * snapshot holds the owning note, the hash as hex text, the length, the cached flag, and the
 * recognition-alternative type with its cached flag. Loading happens in the constructor, which
 * throws EntityFailureException when the row is missing or has no hash. After that the getters
 * only return stored values. The data file is the session's data directory.
 */
package com.evernote.client.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.session.LoginInfo;
import com.evernote.client.dao.EntityFailureException;

import java.io.File;

public final class ResourceInfo {

  // PRIVATE FIELDS ////////////////////////////////////////////////////////////////////////

  final ResourceDao owner;

  private long   noteId;

  private String hash;

  private File   dataFile;

  private int    length;

  private boolean cached;

  private boolean recoalCached;

  private int recoalType;

  // CONSTRUCTORS ///////////////////////////////////////////////////////////////

  public ResourceInfo(ResourceDao owner, SQLiteDatabase db, String guid) throws EntityFailureException {
    this.owner = owner;
    // The guid goes in as a bound argument, not into the SQL text.
    load(db, "guid=?", new String[] { guid });
  }

  public ResourceInfo(ResourceDao owner, SQLiteDatabase db, long id)
      throws EntityFailureException {
    this.owner = owner;
    // The row id is turned into a string because selection arguments are strings.
    load(db, "_id=?", new String[] { Long.toString(id) });
  }

  // PUBLIC METHODS ///////////////////////////////////////////////////////////////////

  public final long getNoteId() {
    return noteId;
  }

  public final String getHash() {
    return hash;
  }

  public final File getDataFile() {
    return dataFile;
  }

  public final boolean isCached() {
    return cached;
  }

  public final boolean isRecoalCached() {
    return recoalCached;
  }

  public final int getRecoalType() {
    return recoalType;
  }

  // PRIVATE METHODS //////////////////////////////////////////////////////////////////

  private void load(SQLiteDatabase db, String where, String[] selArgs) throws EntityFailureException {
    String[] fetch = {"note_id", "res_hash", "res_length", "res_cached",
        "recoalt_type", "recoalt_cached"};
    Cursor c = owner.query(db, "resources", fetch, where, selArgs, null);
    try {
      // No cursor or no row means no such resource, and the key value (guid or id text) goes into
      // the exception.
      if (c == null || !c.moveToFirst()) {
        throw new EntityFailureException("Resource.key", selArgs[0]);
      }
      noteId = c.getLong(c.getColumnIndexOrThrow("note_id"));
      length = c.getInt(c.getColumnIndexOrThrow("res_length"));
      final int hashColumnIndex = c.getColumnIndexOrThrow("res_hash");
      // A null hash fails the load, since there is nothing to convert to hex.
      if (c.isNull(hashColumnIndex)) {
        throw new EntityFailureException("Resource.data.hash", selArgs[0]);
      }
      else {
        byte[] hashBlob = c.getBlob(hashColumnIndex);
        hash = com.evernote.codec.ByteCodec.toHex(hashBlob);
      }
      final int cacheColumnIndex = c.getColumnIndexOrThrow("res_cached");
      // A null res_cached counts as not cached; any non-zero value counts as cached.
      this.cached = !c.isNull(cacheColumnIndex) && (c.getInt(cacheColumnIndex) != 0);

      final int recoalTypeColumnIndex = c.getColumnIndexOrThrow("recoalt_type");
      recoalCached = false;
      // -1 marks a resource without a recognition alternative
      recoalType = c.isNull(recoalTypeColumnIndex) ? -1 : c.getInt(recoalTypeColumnIndex);
      // recoalt_cached is read only when a type exists; otherwise recoalCached stays false.
      if(recoalType != -1) {
        final int recoalCacheColumnIndex = c.getColumnIndexOrThrow("recoalt_cached");
        recoalCached = !c.isNull(recoalCacheColumnIndex) && (c.getInt(recoalCacheColumnIndex) != 0);
      }
    }
    finally {
      if (c != null) {
        c.close();
      }
    }

    // Runs after the cursor is closed and uses the data-dir of the current session.
    final LoginInfo loginInfo = owner.getDatabaseProvider().getSession();
    // TODO check for null ref in loginInfo
    dataFile = new File(loginInfo.getDataDir());
  }

} // class ResourceInfo
