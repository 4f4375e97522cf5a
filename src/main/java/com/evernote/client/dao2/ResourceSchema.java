/*
 * Creates the resources table and its indexes, and repairs older data on upgrade. createTables
 * builds the table, linked to notes through note_id, with a unique index on guid, a unique index
 * on the hash and note pair, and a plain index on note_id. When upgrading from a version below 2,
 * upgradeTables marks every not-yet-dirty resource without a guid as DIRTY, along with each note
 * that owns one.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class ResourceSchema implements DdlListener {

  @Override
  public final boolean isVersioned() {
    return true;
  }

  private DaoOptions owner = null;

  private static void fixMissingGuids(SQLiteDatabase db) {
    Log.i("ResourceDao", "fixResourcesWithNoGuids");
    ContentValues values = new ContentValues();
    values.put("dirty", Integer.valueOf(DirtyState.DIRTY.getValue()));
    Cursor c = null;

    try {
      // Grouping by note_id gives one row per note, however many guid-less resources it has. For
      // example, three such resources spread over two notes give two rows.
      c = db.query("resources", new String[] {"note_id"}, "dirty!=? AND guid IS NULL",
          new String[] {Integer.toString(DirtyState.DIRTY.getValue())}, "note_id", null, null);
      if (c != null && c.moveToFirst()) {
        long noteId;
        do {
          noteId = c.getLong(0);
          // A note update that matches no row is only logged, and the loop carries on.
          if(0 == db.update("notes", values, "_id=?", new String[] {Long.toString(noteId)})) {
            Log.e("ResourceDao", "Couldn't set note id=" + noteId + " dirty");
          }
        } while(c.moveToNext());
        Log.i("ResourceDao", "changed " + c.getCount() + " notes to dirty");
      }

      // Notes are updated first because this statement makes the resources DIRTY, after which the
      // query above would no longer find them.
      final int numUpdated = db.update("resources", values, "dirty!=? AND guid IS NULL",
          new String[] {Integer.toString(DirtyState.DIRTY.getValue())});
      Log.i("ResourceDao", "changed " + numUpdated + " resources to dirty");
    } finally {
      if(c != null) {
        c.close();
      }
    }
  }

  @Override
  public final void createTables(SQLiteDatabase db) {
    final String resourceTableDdl = "CREATE TABLE IF NOT EXISTS resources (_id INTEGER PRIMARY KEY,guid VARCHAR(36),usn INTEGER NOT NULL,dirty INTEGER NOT NULL,note_id INTEGER NOT NULL,forward_ref INTEGER,mime VARCHAR(256),width INTEGER,height INTEGER,res_cached INTEGER NOT NULL,res_length INTEGER NOT NULL,res_hash char(16),recoalt_type INTEGER,recoalt_cached INTEGER,recoalt_length INTEGER,recoalt_hash char(16),source_url TEXT,timestamp INTEGER,latitude REAL,longitude REAL,altitude REAL,camera_make TEXT,camera_model TEXT,filename TEXT,attachment INTEGER, FOREIGN KEY(note_id) REFERENCES notes(_id))";
    db.execSQL(resourceTableDdl);

    // SQLite treats NULLs as distinct in a unique index, so several resources without a guid can
    // coexist.
    final String resourceIdxDdl = "CREATE UNIQUE INDEX resources_guid_idx ON resources (guid);";
    db.execSQL(resourceIdxDdl);

    // Allows one resource per hash within a note; the same hash may appear under different notes.
    final String resourceHashIdxDdl = "CREATE UNIQUE INDEX resources_hashnote_idx ON resources (res_hash,note_id);";
    db.execSQL(resourceHashIdxDdl);

    final String resourceNoteIdxDdl = "CREATE INDEX resources_noteid_idx ON resources (note_id);";
    db.execSQL(resourceNoteIdxDdl);
  }

  @Override
  public final void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i("ResourceDao", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

    // Only databases older than version 2 get the guid repair; later upgrades skip it.
    if (oldVersion < 2) {
      ResourceSchema.fixMissingGuids(db);
    }
  }


  public ResourceSchema(DaoOptions owner) {
    this.owner = owner;
  }

}
