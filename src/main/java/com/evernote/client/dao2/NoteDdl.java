package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.dao.EntityFailureException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates the notes table with a unique guid index and, on upgrade, repairs titles and place names
 * of dirty notes and clears duplicate guids.
 */
public final class NoteDdl implements DdlListener {

    private DaoOptions daoFactory;

    @Override
    public final void createTables(SQLiteDatabase db) {
        // The table statement tolerates reruns, but the index below has no IF NOT EXISTS, so
        // calling this on a database that already has notes_guid_idx throws.
        String stmt = "CREATE TABLE IF NOT EXISTS notes (_id INTEGER PRIMARY KEY," +
            "guid VARCHAR(36)," +
            "usn INTEGER NOT NULL," +
            "dirty INTEGER NOT NULL," +
            "status INTEGER NOT NULL," +
            "edit_id INTEGER," +
            "notebook_id INTEGER NOT NULL," +
            "title VARCHAR(255) NOT NULL," +
            "content_length INTEGER," +
            "content_hash char(16)," +
            "created INTEGER," +
            "updated INTEGER," +
            "deleted INTEGER, " +
            "subject_date INTEGER," +
            "latitude REAL," +
            "longitude REAL," +
            "altitude REAL," +
            "author TEXT," +
            "source TEXT," +
            "source_url TEXT," +
            "source_app TEXT," +
            "note_share_date INTEGER, " +
            "note_share_key TEXT, " +
            "task_date INTEGER," +
            "task_complete_date INTEGER," +
            "task_due_date INTEGER," +
            "place_name TEXT," +
            "content_class TEXT, " +
            "city TEXT," +
            "state TEXT," +
            "country TEXT, " +
            "FOREIGN KEY(notebook_id) REFERENCES notebooks(_id), " +
            "FOREIGN KEY(edit_id) REFERENCES notes(_id) )";
        db.execSQL(stmt);
        // SQLite treats NULLs as distinct in a unique index, so any number of notes without a guid
        // can coexist.
        db.execSQL("CREATE UNIQUE INDEX notes_guid_idx ON notes (guid);");
    }

    @Override
    public final void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion)
            throws EntityFailureException {
        Log.i("NoteDdl", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

        // Steps are cumulative and keyed on the old version: a version-1 database runs both blocks
        // in order, a version-2 one only the place-name pass.
        if (oldVersion < 2) {
            fixNoteTitles(db);

            // Migrate Guid to be Unique
            makeGuidsUnique(db);
        }
        if (oldVersion < 3) {
            sanitizePlaceNames(db);
        }
    }

    @Override
    public final boolean isVersioned() {
        return true;
    }

    /**
     * Look through the Dirty notes and fix their titles (if bad)
     *
     * clean out any (leading/trailing/all) whitespace
     */
    private static void fixNoteTitles(SQLiteDatabase db) {
        // replace control characters/whitespace etc
        // \p{Cc} = control characters
        // \p{Z} = any separators
        // \p{Zl} = a line separator
        // \p{Zp} = a paragraph separator
        // titles are at most 255 characters long
        Pattern validLength = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

        // The pattern above accepts 1 to 255 characters (1 + up to 253 + 1). The first and last
        // may not be control characters or any separator; inner ones may be spaces but not
        // control, line or paragraph separators. "a b" passes, while " a", "a\n" and "" fail.
        Cursor cur = null;
        try {
            // grab all the dirty/unsynchronized notes
            cur = db.query("notes",
                    new String[] { "_id", "title" },
                    "dirty!=0",
                    null, null, null, null);
            // Only notes with dirty != 0 are scanned; rows with dirty = 0 keep their titles
            // untouched.
            if (cur != null) {
                int numdone = 0;
                while (cur.moveToNext()) {
                    long id = cur.getLong(0);
                    String target = cur.getString(1);

                    Matcher matchBad = validLength.matcher(target);
                    if (!matchBad.matches()) {
                        String tmpdebug = "title needs to be fixed=^" + target + "$";

                        // some characters in the title need to be removed
                        // first, get rid of any control/whitespace at the beginning
                        // second, get rid of any control/whitespace at the end
                        // and third, any (nasty) internal control/whitespace
                        String fixed = target.replaceAll("^[\\p{Cc}\\p{Z}]+", "");
                        fixed = fixed.replaceAll("[\\p{Cc}\\p{Z}]+$", "");
                        // Inner spaces survive and only control, line and paragraph separators go,
                        // so "\t My\nNote " becomes "MyNote" and "My Note" keeps its space.
                        fixed = fixed.replaceAll("[\\p{Cc}\\p{Zl}\\p{Zp}]", "");

                        // A title made only of whitespace and control characters ends up empty and
                        // gets the placeholder, since the column is NOT NULL and the pattern needs
                        // at least one character.
                        if (TextUtils.isEmpty(fixed) || fixed.length() <= 0) {
                            // Nothing left! Someone tried to set a really blank title (or control/whitespace)
                            Log.w("NoteDdl", "Note Title name was empty, so setting to a dummy name");
                            fixed = "Fixed Meal";
                        } else if (fixed.length() > 255) {
                            // No matter how good a name, it shouldn't be too long!
                            fixed = fixed.substring(0, 255);
                        } else {
                            // double-check fixed entry
                            Matcher matchFixed = validLength.matcher(fixed);
                            // Only titles of 255 characters or fewer are matched again; a title
                            // cut to 255 is stored without this check.
                            if (!matchFixed.matches()) {
                                Log.w("NoteDdl", "Title name was still invalid, so setting to a dummy name");
                                fixed = "Fixed Meal";
                            }
                        }

                        tmpdebug = "fixed title is=^" + fixed + "$";

                        // set the title value
                        if (fixed != null) {
                            ContentValues updated = new ContentValues();
                            updated.put("title", fixed);

                            db.update("notes",
                                    updated,
                                    "_id=?",
                                    new String[] { Long.toString(id) });

                            numdone++;
                        }
                    }
                }

            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Look through the Dirty notes and fix their place names (if bad)
     *
     * clean out any (leading/trailing/all) whitespace
     */
    private static void sanitizePlaceNames(SQLiteDatabase db) {
        Log.i("NoteDdl", "sanitizePlaceNames");

        // replace control characters/whitespace etc
        // \p{Cc} = control characters
        // \p{Zl} = a line separator
        // \p{Zp} = a paragraph separator
        // place names are at most 4096 characters long
        Pattern validLength = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

        // The pattern above accepts 1 to 4096 characters with no control, line or paragraph
        // separator; plain spaces are allowed anywhere, ends included. Only dirty notes that have
        // a place name are scanned.
        Cursor cur = null;
        try {
            // grab all the dirty/unsynchronized notes
            cur = db.query("notes",
                    new String[] { "_id", "place_name" },
                    "dirty!=0 AND place_name IS NOT NULL",
                    null, null, null, null);

            if (cur != null) {
                int numdone = 0;
                while (cur.moveToNext()) {
                    long id = cur.getLong(0);
                    String target = cur.getString(1);

                    if (target != null) {
                        Matcher matchBad = validLength.matcher(target);

                        if (!matchBad.matches()) {
                            // sanitizePlaceName never returns null; on any failure it returns the
                            // placeholder name.
                            String fixed = sanitizePlaceName(validLength, target);
                            // set the place name value
                            if (fixed != null) {
                                ContentValues updated = new ContentValues();
                                updated.put("place_name", fixed);

                                db.update("notes",
                                        updated,
                                        "_id=?",
                                        new String[] { Long.toString(id) });

                                numdone++;
                            }
                        }
                    }
                }

            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Returns the cleaned place name, or "Fixed Place Name" when nothing is left, the result still
     * fails validLength, or any exception is thrown. Unlike titles, inner control characters
     * become spaces instead of being removed, so "Cafe\nParis" becomes "Cafe Paris".
     */
    private static String sanitizePlaceName(Pattern validLength, String target) {
        Log.i("NoteDdl", "sanitizePlaceName");

        String fixed = "Fixed Place Name";
        try {
            String tmpdebug = "placeName needs to be fixed=^" + target + "$";

            // some characters in the place name need to be removed
            // 1. Trim any whitespace at the beginning or end
            // 2. Replace any control characters/separators with spaces
            String cleaned = target.trim();
            // trim() drops only characters up to U+0020, so separators such as U+2028 survive it
            // and are turned into spaces here.
            cleaned = cleaned.replaceAll("[\\p{Cc}\\p{Zl}\\p{Zp}]", " ").trim();

            if (TextUtils.isEmpty(cleaned) || cleaned.length() <= 0) {
                // Nothing left! Someone tried to set a really blank name (or control/whitespace)
                Log.w("NoteDdl", "Place name was empty, so setting to a dummy name");
            } else {
                // Names over 4096 characters are cut to the first 4096 and not matched again.
                if (cleaned.length() > 4096) {
                    // No matter how good a name, it shouldn't be too long!
                    cleaned = cleaned.substring(0, 4096);
                } else {
                    // double-check fixed entry
                    Matcher matchFixed = validLength.matcher(cleaned);
                    if (!matchFixed.matches()) {
                        Log.w("NoteDdl", "Place name was still invalid, so setting to a dummy name");
                        return fixed;
                    }
                }

                tmpdebug = "fixed place name is=^" + cleaned + "$";
                fixed = cleaned.trim();
            }
        } catch (Exception ex) {
            Log.e("NoteDdl", "Error while trying to sanitize place name", ex);
        }

        return fixed;
    }


    /**
     * will convert multiple Notes w/ same GUID into new notes with a NULL guid
     */
    private static void makeGuidsUnique(SQLiteDatabase db)
            throws EntityFailureException {
        Cursor ng = null;

        Log.i("NoteDdl", "making Note Guid unique");

        // part 1: drop the index in cases of multiple GUIDs that are the same
        Log.i("NoteDdl", "dropping non-unique guid index");
        // The index must exist here, since DROP INDEX has no IF EXISTS. It is recreated at the
        // end, and that recreate fails if any duplicate guid is left.
        db.execSQL("DROP INDEX notes_guid_idx;");

        try {
            String[] groupCol = { "guid" };
            // count(guid) ignores NULLs, so notes without a guid never form a group; only non-null
            // guids shared by two or more notes come back.
            ng = db.query("notes", groupCol,
                    null,
                    null, /* selectionArgs */
                    "guid", /* groupBy */
                    "count(guid)>1", /* having */
                    null /* orderBy */);
            if (ng != null && ng.moveToFirst()) {
                DatabaseUtils.dumpCursor(ng);

                ng.moveToFirst();
                do {

                    // repeat for each "group"/set of notes with multiple equal GUIDS (but not null)
                    String groguid = ng.getString(0);
                    Cursor ig = null;
                    try {
                        ig = db.query("notes",
                                new String[] { "_id" },
                                "guid=?",
                                new String[] { groguid },
                                null,
                                null,
                                null);
                        if (ig != null && ig.moveToFirst()) {
                            // every note of the group but the last one is converted
                            do {
                                // With three notes sharing a guid, the first two are converted and
                                // the third keeps the guid, leaving one holder per guid.
                                long worker = ig.getLong(0);

                                // turn the duplicate into a new note without a guid
                                convertToNewNote(db, worker);

                            } while (ig.moveToNext() && !ig.isLast());
                        }
                    } finally {
                        if (ig != null) {
                            ig.close();
                        }
                    }

                } while (ng.moveToNext());
            }
        } finally {
            if (ng != null) {
                ng.close();
            }
        }

        Log.i("NoteDdl", "creating guid index");
        // Succeeds because converted notes now have a NULL guid, which the unique index allows
        // more than once.
        db.execSQL("CREATE UNIQUE INDEX notes_guid_idx ON notes (guid);");
    }

    /**
     * Sets usn to 0 and guid to NULL for one note and marks its resources dirty. The resources are
     * marked before the update, so they stay marked even when no row matches and
     * EntityFailureException is thrown.
     */
    private static void convertToNewNote(SQLiteDatabase db, long localId) throws EntityFailureException {
        Log.i("NoteDdl", "convertToNewNote id=" + localId);

        ContentValues updated = new ContentValues();
        updated.put("usn", 0);
        updated.putNull("guid");
        ResourceDao.markNoteResourcesDirty(db, localId);

        int count = db.update("notes",
                updated,
                "_id=?",
                new String[] { Long.toString(localId) });
        if (count == 0) {
            Log.e("NoteDdl", "convertToNewNote id=" + localId + " - couldn't find note to update");
            String msg = "note id " + localId;
            throw new EntityFailureException("Note.key", msg);
        }
    }

    public NoteDdl(DaoOptions daoFactory) {
        this.daoFactory = daoFactory;
    }
}
