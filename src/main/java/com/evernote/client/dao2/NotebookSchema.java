/*
 * Creates the notebooks table and its two unique indexes when the database is set up. The columns
 * match what NotebookDao reads and writes. The publishing columns are added only when the access
 * level is not NO_ACCESS, the same check the DAO makes before touching them.
 */
package com.evernote.client.dao2;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class NotebookSchema implements DdlListener {
    private DaoOptions accountInfo;

    public NotebookSchema(DaoOptions accountInfo) {
        this.accountInfo = accountInfo;
    }

    @Override
    public final void createTables(SQLiteDatabase db) {
        StringBuilder buff = new StringBuilder();
        buff.append("CREATE TABLE IF NOT EXISTS ").append("notebooks").append(" (");
        buff.append("_id INTEGER PRIMARY KEY,");
        buff.append("guid VARCHAR(36),");
        buff.append("usn INTEGER NOT NULL,");
        buff.append("dirty INTEGER NOT NULL,");
        buff.append("name VARCHAR(100),");
        buff.append("stack VARCHAR(100),");
        // state is declared without a type, so SQLite gives it no type affinity and keeps the
        // NotebookState integer codes as they are written.
        buff.append("state NOT NULL,");
        buff.append("default_notebook INTEGER,");

        buff.append("offline INTEGER");

        if (accountInfo.getAccessLevel() != AccessLevel.NO_ACCESS) {
            buff.append(",published INTEGER");
            buff.append(",").append("published_uri").append(" VARCHAR(255)");
            buff.append(",").append("published_description").append(" VARCHAR(200)");
            buff.append(",").append("publishing_order").append(" INTEGER");
            buff.append(",").append("publishing_ascending").append(" INTEGER");
        }

        buff.append(")");

        String createSql = buff.toString();

        db.execSQL(createSql);
        // SQLite treats NULLs as distinct in a unique index, so several nameless forward-reference
        // rows can coexist while named notebooks must all differ.
        db.execSQL("CREATE UNIQUE INDEX notebooks_name_idx ON notebooks (name);");
        db.execSQL("CREATE UNIQUE INDEX notebooks_guid_idx ON notebooks (guid);");

    }

    @Override
    public final boolean isVersioned() {
        return true;
    }

    @Override
    public final void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("NotebookDao", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
    }
}
