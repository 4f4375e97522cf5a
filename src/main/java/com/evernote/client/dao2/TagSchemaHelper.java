package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates the tags table and migrates existing tag rows when the schema version rises.
 */
public final class TagSchemaHelper implements DdlListener{
	private DaoOptions helper;

	@Override
	public final void createTables(final SQLiteDatabase db) {
		// create the tables
		db.execSQL("CREATE TABLE IF NOT EXISTS tags (_id INTEGER PRIMARY KEY,"
				+ "guid VARCHAR(36)," + "usn INTEGER NOT NULL,"
				+ "dirty INTEGER NOT NULL," + "forward_ref INTEGER,"
				+ "name VARCHAR(100)," + "parent_id INTEGER)");
		// Name uniqueness ignores case, so "Work" and "work" cannot both be stored.
		db.execSQL("CREATE UNIQUE INDEX name_idx ON tags (name collate nocase);");
		db.execSQL("CREATE UNIQUE INDEX guid_idx ON tags (guid);");
	}

	@Override
	public final void upgradeTables(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		// Each step runs only for databases older than the version that added it. An upgrade from
		// version 1 runs both, with name cleanup first.
		if (oldVersion < 2) {
			fixInvalidTagNames(db);
		}
		if (oldVersion < 4) {
			fixTagCase(db);
		}
	}
	
	@Override
	public final boolean isVersioned() {
		return true;
	}

	/**
	 * Merges tags whose names differ only by case onto one id, so that the case-insensitive unique
	 * index can be built again.
	 */
	private static void fixTagCase(SQLiteDatabase db) {
		
		Map<String, List<Pair<Long, Long>>> tagToGuid = loadTagsByName(db);
			
		for (String name : tagToGuid.keySet()) {
			
			List<Pair<Long,Long>> found = tagToGuid.get(name);
			
			// if we don't have any dupes continue
			if (found.size() == 1) {
				// A single entry means this name has no case-insensitive duplicate.
				continue;
			}
			
			// several tags share this name, ignoring case
			long idToUse = pickCanonicalTagId(found);
			
			Log.i("TagDao", String.format(
					"fixTagCase found %d tags with the name: "
							+ "%s making them all use the tag with the id %d",
					found.size(), name, idToUse));

			// Note links are moved before any tag row is deleted, so no note is left pointing at a
			// removed tag.
			repointNoteTags(db, name, idToUse);
			deleteDuplicateTags(db, found, idToUse);
		}	
		
		// update the index, once every group is down to one tag
		db.execSQL("DROP INDEX name_idx;");
		db.execSQL("CREATE UNIQUE INDEX name_idx ON tags (name collate nocase);");
	}

	/**
	 * Groups tags by upper-cased name, keeping (id, usn) pairs in cursor order. An empty table
	 * yields an empty map.
	 */
	private static Map<String, List<Pair<Long, Long>>> loadTagsByName(
			final SQLiteDatabase db) {
		Map<String, List<Pair<Long, Long>>> map = new HashMap<>();
		
		Cursor query = null;
		try {
			query = db.query(false, "tags", new String[] { "_id", "upper("
					+ "name" + ")", "usn" }, null, null,
					null, null, null, null);
			while (query != null && query.moveToNext()) {
				long id = query.getLong(0);
				String name = query.getString(1);
				long usn = query.getLong(2);
				if (!map.containsKey(name)) {
					map.put(name, new ArrayList<Pair<Long, Long>>());
				}
				map.get(name).add(new Pair<Long,Long>(id, usn));
			}
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return map;
	}
	
	/**
	 * Returns the first tag with a non-zero usn and logs any later ones. If none has a usn,
	 * returns the first in the list. For example, [(5,0),(9,12)] gives 9.
	 */
	private static long pickCanonicalTagId(List<Pair<Long, Long>> found) {
		long idToUse = -1;
		for (Pair<Long, Long> p : found) {
			// we only care about the tag whose usn isn't zero
			if (0 == p.second) {
				continue;
			}
			if (-1 != idToUse) {
				Log.e("TagDao",
						"Found tags with same name and both have USNs ... "
								+ idToUse + " and " + p.first);
				continue;
			}
			idToUse = p.first;
		}
		if (-1 == idToUse) {
			// all the matches had USNs of 0, so just go with the first one
			idToUse = found.get(0).first;
		}
		return idToUse;
	}
	
	/**
	 * The name is already upper-cased by loadTagsByName, so comparing upper(name) matches every
	 * case variant.
	 */
	private static void repointNoteTags(SQLiteDatabase db, String name,
			long idToUse) {
		ContentValues cv0 = new ContentValues();
		cv0.put("tag_id", idToUse);
		db.update("notes_tags", cv0,
				"tag_id"
						+ " in (select _id from tags where upper(name) = ?)",
				new String[] { name });
	}
	
	/**
	 * Every tag of the group but the chosen one is removed, whatever its usn, so that the unique
	 * index can be built.
	 */
	private static void deleteDuplicateTags(SQLiteDatabase db,
			List<Pair<Long, Long>> found, long idToUse) {
		// now delete all of the other tags we found that need to go
		for (Pair<Long, Long> p : found) {
			long id = p.first;
			if (id != idToUse) {
				int delete = db.delete("tags", "_id" + "=?",
						new String[] { "" + id });
				if (delete != 1) {
					Log.w("TagDao", "Unable to delete duplicate tag with id "
							+ id);
				}
			}
		}
	}

	/**
	 * Rewrites the names of tags that exist only locally (usn 0 and dirty) so they match the
	 * pattern and stay unique ignoring case.
	 */
	private static void fixInvalidTagNames(final SQLiteDatabase db) {
		final String TAG = "TagDao";
		Cursor cursor = null;
		try {
			// Accepts 1 to 100 chars with no commas, control chars, or line or paragraph
			// separators. The first and last char also may not be any space separator.
			final Pattern pat = Pattern
					.compile("^[^,\\p{Cc}\\p{Z}]([^,\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^,\\p{Cc}\\p{Z}])?$");
			cursor = db.query("tags", new String[] {
					"_id", "name" },
					"(usn=0 AND dirty!=0)", null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					final long id = cursor.getLong(0);
					String name = cursor.getString(1);
					final Matcher m = pat.matcher(name);
					if (!m.matches()) {
						// trim leading and trailing commmas, whitespace and
						// control chars
						final String trimmedName = name.replaceAll(
								"^[,\\p{Cc}\\p{Z}]+", "").replaceAll(
								"[,\\p{Cc}\\p{Z}]+$", "");
						// now replace any remaining commas, whitespace and
						// control chars that are not spaces
						final String cleansedName = trimmedName.replaceAll(
								"[,\\p{Cc}\\p{Zl}\\p{Zp}]", "");
						// truncate to 100 chars
						if (cleansedName.length() > 100) {
							name = cleansedName.substring(0, 100);
						}
						// if we end up with an empty tag name or an invalid
						// name
						// then just set the tag name to an informative dummy
						// value.
						else if (cleansedName.length() <= 0) {
							Log.w(TAG,
									"Tag name was empty, so setting to a dummy name");
							name = "INVALID_TAG_ERROR";
						} else if (!pat.matcher(cleansedName).matches()) {
							Log.w(TAG,
									"Tag name was still invalid, so setting to a dummy name");
							name = "INVALID_TAG_ERROR";
						} else {
							name = cleansedName;
						}
					} else {
						// A null name marks a name that already passes, so the row is left as it
						// is.
						name = null;
					}
					if (name != null) {
						// fix name by making it unique first
						Cursor unique = null;
						try {
							int sequence = 0;
							// Tries name, name1, name2 and so on until no row matches ignoring
							// case. For example, if "Work" is taken, "Work1" is tried next.
							while (true) {
								// The cursor from the previous attempt is closed before the next
								// query.
								if (unique != null) {
									unique.close();
									unique = null;
								}
								final String nameAttempt = sequence > 0 ? name
										+ sequence : name;
								unique = db.query("tags",
										new String[] { "_id", "name" },
										"upper(name)=upper(?)",
										new String[] { nameAttempt },
										null, null, null);
								if (unique == null || unique.getCount() == 0) {
									final ContentValues newVals = new ContentValues();
									newVals.put("name", nameAttempt);
									db.update("tags", newVals,
											"_id" + "=?",
											new String[] { Long.toString(id) });
									break;
								}
								++sequence;
							}
						} finally {
							if (unique != null) {
								unique.close();
							}
						}
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// Constructor
	public TagSchemaHelper(final DaoOptions helper) {
		this.helper = helper;
	}
}
