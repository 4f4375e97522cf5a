/*
 * Creates the notes_tags join table that links note rows to tag rows, with one index on note_id
 * and one on tag_id so lookups from either side can use an index; upgrades only log the version
 * numbers.
 */
package com.evernote.client.dao2;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class NoteTagTable implements DdlListener {

    @Override
    public final void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_tags (" +
                "_id INTEGER PRIMARY KEY," +
                "note_id INTEGER NOT NULL," +
                "tag_id INTEGER NOT NULL," +
                "FOREIGN KEY(note_id) REFERENCES notes(_id)," +
                "FOREIGN KEY(tag_id) REFERENCES tags(_id) )");

        db.execSQL("CREATE INDEX notetag_note_idx ON notes_tags (note_id)");
        db.execSQL("CREATE INDEX notetag_tag_idx ON notes_tags (tag_id)");

    }

    /**
     * Only logs, so for any version pair the table layout built by createTables stays as it is.
     */
    @Override
    public final void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("NoteTagDao", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
    }

    @Override
    public final boolean isVersioned() {
        return true;
    }
}
