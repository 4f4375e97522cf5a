/*
 * Supplies the thumbnails table definition to database setup through DdlListener. createTables
 * builds the table and a unique index on note_id, and upgradeTables reruns createTables for
 * databases upgrading from a version below 6.
 */
package com.evernote.client.dao2;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the thumbnails table and its unique note-id index.
 */
public final class ThumbnailSchema implements DdlListener {
  private DaoOptions manager;

  public ThumbnailSchema(DaoOptions manager) {
    this.manager = manager;
  }
  @Override
  public final void createTables(SQLiteDatabase db) {
    final String ddl = "CREATE TABLE IF NOT EXISTS thumbnails " +
        "(_id INTEGER PRIMARY KEY," +
        "note_id INTEGER NOT NULL," +
        "usn INTEGER NOT NULL," +
        "width INTEGER," +
        "height INTEGER," +
        "mime VARCHAR(256), " +
        "FOREIGN KEY(note_id) REFERENCES notes(_id)" +
        ")";
    ThumbnailCache.LOG.echo("Creating Thumbnails table: " + ddl);
    db.execSQL(ddl);

    // The unique index allows at most one thumbnail row per note, which ThumbnailCache relies on
    // when it looks up a row by note_id before inserting.
    final String idx = "CREATE UNIQUE INDEX thumbnails_noteid_idx ON thumbnails (note_id);";
    ThumbnailCache.LOG.echo("Adding note-id index: " + idx);
    db.execSQL(idx);
  }

  @Override
  public final void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
    ThumbnailCache.LOG.info("onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

    // Only an old version below 6 triggers createTables. For example, upgrading from 5 to 7 runs
    // it, while upgrading from 6 to 7 does nothing.
    if (oldVersion < 6) {
      createTables(db);
    }
  }

  @Override
  public final boolean isVersioned() {
    return true;
  }
}
