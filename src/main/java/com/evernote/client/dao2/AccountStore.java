/*
 * Keeps the account registry in an SQLite database: a logininfo table with one row per
 * username/host pair, and a properties table of name/value pairs keyed by that row's _id. init
 * must run once before getInstance. The first reader then fills the accounts map and
 * defaultAccount through ensureLoaded, guarded by lock and the loaded flag. Adding an account,
 * changing the default and removing an account write rows inside a transaction and then adjust the
 * cached AccountInfo objects, whose ready flag follows the is_default column. Passwords and auth
 * tokens are XORed with a per-account key and Base64-encoded by toContentValues, and readAccount
 * reverses this. The user-info and sync-progress callbacks update the cached account, persist it
 * and start a refresher thread.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.evernote.api.type.AccountLimits;
import com.evernote.api.type.User;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao.EntityValueException;
import com.evernote.client.network.FileUtils;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.LoginUserInfoListener;
import com.evernote.client.sync.service.SyncProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the registered accounts (login info and per-account properties) in a SQLite database
 * and caches them by their {@link LoginInfo}.
 */
public final class AccountStore extends SQLiteOpenHelper implements LoginUserInfoListener, SyncProgressListener {

	private static String TAG = "AccountStore";

	/**
	 * The single store created by init. getInstance throws until init has run.
	 */
	protected static AccountStore instance = null;
	protected static Context appContext = null;
	/**
	 * Maps each account's LoginInfo to its AccountInfo. getAccount looks entries up with a
	 * LoginInfo that holds only a username and a host.
	 */
	protected HashMap accounts = new HashMap();
	protected Object lock = new Object();
	/**
	 * Set to true only by ensureLoaded, and only after the accounts map has been filled from the
	 * table.
	 */
	protected boolean loaded = false;
	/**
	 * The cached account whose row has is_default = 1, or null. clearDefaultRow, makeDefaultRow,
	 * insertAccount and obliterateAccountRow change it together with the rows.
	 */
	protected AccountInfo defaultAccount = null;

	/**
	 * Expands to "username=? AND host=?". Callers pass the username first, then the host.
	 */
	protected static final String WHERE_USER_HOST = String.format("%s=? AND %s=?", 
			"username", "host");
	protected static final String WHERE_DEFAULT = String.format("%s=1", "is_default");
	protected static final String[] VALUE_COLUMN = { "value" };
	protected static final String[] PROPERTY_COLUMNS = { "name", "value" };
	/**
	 * Only ever set to true in this class, so startSyncThread starts at most one ListenerNotifier
	 * thread per store.
	 */
	protected boolean refreshScheduled = false;
	/**
	 * Passed with every query to TrackingCursorFactory through queryTable.
	 */
	protected volatile boolean sqlTracing = false;

	/**
	 * A second call throws rather than replacing the store. The context is kept in appContext
	 * because insertAccount later needs it to find the external files directory.
	 */
	public static synchronized void init(Context context) {
		if(instance != null)
			throw new IllegalStateException("Double-initialize AccountStore");
		logFormatted("Creating instance, path(%s), version(%d)", "login_info.sqlite", Integer.valueOf(3));
		appContext = context;
		instance = new AccountStore(appContext, "login_info.sqlite");
	}

	public static AccountStore getInstance() {
		if(instance == null)
			throw new IllegalStateException("Must initialize before instance()");
		return instance;
	}

	/**
	 * Runs only when the database file is first created. It builds logininfo with every version-3
	 * column and a unique index on (username, host), then the properties table and its trigger.
	 * Any failure is logged and not rethrown.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		try {
			String tag = TAG;
			db.execSQL("CREATE TABLE IF NOT EXISTS logininfo ( _id INTEGER PRIMARY KEY, username TEXT NOT NULL, password TEXT, host TEXT NOT NULL, is_default INTEGER, data_dir TEXT, db_basename TEXT, port INTEGER NOT NULL, user_id INTEGER, auth_token TEXT, auth_expires INTEGER, note_store_url TEXT, web_prefix_url TEXT)");
			db.execSQL("CREATE UNIQUE INDEX userhost_idx ON logininfo ( username, host )");
			createTables(db);
		}
		catch(Throwable t) {
			Log.e(TAG, "Failed onCreate() due to " + t.getClass().getName(), t);
		}
	}

	/**
	 * Databases older than version 3 get the five columns that onCreate already includes, so both
	 * paths end with the same logininfo layout.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String tag = TAG;
		if(oldVersion < 3) {
            db.execSQL("alter table logininfo add column user_id INTEGER");
            db.execSQL("alter table logininfo add column auth_token TEXT");
            db.execSQL("alter table logininfo add column auth_expires INTEGER");
            db.execSQL("alter table logininfo add column note_store_url TEXT");
            db.execSQL("alter table logininfo add column web_prefix_url TEXT");
		}
	}

	/**
	 * Returns the matching row as a fully read AccountInfo, or null. Because of the unique index
	 * there is at most one match.
	 */
	private AccountInfo findAccount(SQLiteDatabase db, String user, String host) {
		Cursor cursor = null;
		try {
			cursor = queryTable(db, 
					"logininfo", 
					null, 
					WHERE_USER_HOST, 
					new String[] { user, host });
			if(cursor != null && cursor.moveToFirst())
				return readAccount(cursor);
		}
		finally {
			if(cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Validates the key, inserts the row to obtain its _id, derives the data directory from that
	 * id if none was given, prepares the directory, and then writes data_dir and db_basename in a
	 * second update. All of this happens in one transaction, so any exception rolls back the new
	 * row.
	 */
	private AccountInfo insertAccount(SQLiteDatabase db, LoginInfo info) throws EntityValueException, IOException, SQLException {
		String dataDir = null;
		String user = info.getUsername();
		String host = info.getServiceHost();
		requireNonEmpty("username", user);
		requireNonEmpty("host", host);
		String requestedDataDir = info.getDataDir();
		String dbBasename = info.getDbBasename();
		// an empty data dir is treated as unset
		if(requestedDataDir == null || requestedDataDir.length() > 0)
			dataDir = requestedDataDir;
		// A null or empty basename becomes meta.sqlite.
		if(dbBasename == null || dbBasename.length() <= 0)
			dbBasename = "meta.sqlite";
		// setKey is true, so username and host are part of the insert.
		ContentValues cv = toContentValues(info, true);
		db.beginTransaction();
		AccountInfo result;
		try {
			// The duplicate check runs inside the transaction so the check and the insert see the
			// same table.
			if(findAccount(db, user, host) != null)
				throw new EntityValueException("LoginInfo.user,host", user + "," + host);
			// Clears every existing default before the new row is inserted with is_default = 1, so
			// exactly one row ends up as the default.
			clearDefaultRow(db);
			cv.put("is_default", 1);
			long id = db.insert("logininfo", null, cv);
			// SQLiteDatabase.insert returns -1 when the row could not be added.
			if(id < 0L)
				throw new SQLException("Failed insertion into table, user,host=" + user + "," + host);
			// The directory name is "u" plus the row id, padded to at least two digits. For
			// example, id 7 gives u07 and id 123 gives u123.
			if(dataDir == null)
				dataDir = new File(appContext.getExternalFilesDir(null), String.format("u%02d", id)).getPath();
			File dir = new File(dataDir);
			// An existing directory is handed to FileUtils.deleteRecursive instead of being
			// created. mkdirs is only tried when the directory is absent, and a failed mkdirs
			// aborts the transaction.
			if(dir.exists()) {
				String msg = String.format("Data dir(%s) already exists", dataDir);
				Log.i(TAG, msg + ", removing");
				FileUtils.deleteRecursive(dir, false);
			}
			else if(!dir.mkdirs())
				throw new IllegalArgumentException("Failed to create data dir: " + dataDir);
			logFormatted("Data dir(%s), DB basename(%s) assigned for user(%s) host(%s)", 
					dataDir, dbBasename, info.getUsername(), info.getServiceHost());
			// An empty .nomedia file tells the Android media scanner to skip this directory.
			new File(dataDir + File.separator + ".nomedia").createNewFile();
			cv.put("data_dir", dataDir);
			cv.put("db_basename", dbBasename);
			db.update("logininfo", cv, WHERE_USER_HOST, 
					new String[] { info.getUsername(), info.getServiceHost() });
			// The transaction is marked successful before the cache is updated. The commit itself
			// happens in endTransaction in the finally block.
			db.setTransactionSuccessful();
			// The cached LoginInfo carries the resolved data directory and basename, not the
			// possibly unset values the caller passed in.
			LoginInfo stored = new LoginInfo(true, user, null, host, 
					dataDir, dbBasename, info.getServicePort());
			stored.setPassword(info.getPassword());
			stored.setAuthToken(info.getAuthToken());
			stored.setExpiration(info.getExpiration());
			stored.setNoteStoreUrl(info.getNoteStoreUrl());
			stored.setWebPrefixUrl(info.getWebPrefixUrl());
			result = new AccountInfo(stored, id);
			result.setReady(true);
			defaultAccount = result;
			accounts.put(stored, result);
		}
		finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Adds the given account and makes it the default. User/host form a unique key for the record.
	 * You may optionally set the {@link LoginInfo#setDataDir(String) data directory}
	 * and {@link LoginInfo#setDbBasename(String) database base name} - these will be assigned 
	 * defaults for you if unset:
	 * <ul>
	 * <li><strong>Data Directory</strong>: uNN under the external files directory (NN is the row id).
	 * An already existing data directory is emptied.
	 * <li><strong>Database Base Name</strong>: meta.sqlite
	 * </ul>
	 * @param info Non-null account info - must contain username and host name
	 * @throws EntityValueException if the user/host pair is already registered
	 * @throws SQLException if the row could not be inserted
	 */
	public final AccountInfo addAccount(LoginInfo info) throws EntityValueException, IOException, SQLException {
		SQLiteDatabase db = getWritableDatabase();
		return insertAccount(db, info);
	}

	/**
	 * setKey is false, so username and host only select the row. Fields that are null in info are
	 * left unchanged in the row, and empty strings clear them to NULL.
	 */
	private int updateAccountRow(SQLiteDatabase db, LoginInfo info) {
		requireNonEmpty("username", info.getUsername());
		requireNonEmpty("host", info.getServiceHost());
		ContentValues cv = toContentValues(info, false);
		// The cache is merged before the row update runs. If no row matches, the cached account,
		// if one exists, still holds the new values.
		mergeAccountInfo(info);
		return db.update("logininfo", cv, WHERE_USER_HOST, 
				new String[] { info.getUsername(), info.getServiceHost() });
	}

	/**
	 * Updates the stored row of the account with the given user/host from the set fields of
	 * the given info, and merges password, user id, auth token, note store url and web prefix url
	 * into the cached account.<br/>
	 * The auth token is only stored if the user id is set on the same instance.
	 * @return Number of rows updated (likely 1 for update success, or 0 fail/not found)
	 */
	public final int updateAccount(LoginInfo info) {
		SQLiteDatabase db = getWritableDatabase();
		return updateAccountRow(db, info);
	}

	/**
	 * Copies only the non-null fields of info into the cached LoginInfo. The expiration travels
	 * with the auth token, so a token given without an expiration clears the cached expiration.
	 */
	private void mergeAccountInfo(LoginInfo info) {
		AccountInfo account = (AccountInfo) accounts.get(info);
		if(account != null) {
            LoginInfo liToUpdate = account.getLoginInfo();
            if (info.getPassword() != null) {
                liToUpdate.setPassword(info.getPassword());
            }
            if (info.getUserId() != null) {
                liToUpdate.setUserId(info.getUserId());
            }
            if (info.getAuthToken() != null) {
                liToUpdate.setAuthToken(info.getAuthToken());
                liToUpdate.setExpiration(info.getExpiration());
            }
            if (info.getNoteStoreUrl() != null) {
                liToUpdate.setNoteStoreUrl(info.getNoteStoreUrl());
            }
            if (info.getWebPrefixUrl() != null) {
                liToUpdate.setWebPrefixUrl(info.getWebPrefixUrl());
            }

			// Re-inserting under the cached LoginInfo keeps the map entry keyed by the object the
			// AccountInfo holds.
			accounts.put(liToUpdate, account);
		}
	}

    /**
     * Reads every row through readAccount, in cursor order. An empty table gives an empty list.
     */
    private List loadAccounts(SQLiteDatabase db) {
        List result = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = queryTable(db,
                    "logininfo",
                    null,
                    null,
                    null);
            if(cursor.moveToFirst()) {
                do {
                    result.add(readAccount(cursor));
                }
                while(cursor.moveToNext());
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
	}

	public final void clearDefault() {
		SQLiteDatabase db = getWritableDatabase();
		clearDefaultRow(db);
	}

	/**
	 * Sets is_default to 0 on every default row, then marks the cached default not ready and
	 * forgets it. The row change and the cache change go together.
	 */
	private void clearDefaultRow(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
	   	cv.put("is_default", 0);
	   	db.update("logininfo", cv, WHERE_DEFAULT, null);
	   	if(defaultAccount != null) {
	   		defaultAccount.setReady(false);
	   		defaultAccount = null;
	   	}
	}

	/**
	 * Makes the account identified by the given info the default account. There must be an already
	 * registered account with the given user/host combination.
	 * @see {@link #addAccount(LoginInfo) addAccount}
	 * @throws IllegalArgumentException if there is no such account.
	 */
	private void makeDefaultRow(SQLiteDatabase db, LoginInfo info) {
		// The cache must be loaded so that accounts.get(info) below finds the account that was
		// just made default.
		ensureLoaded();
		db.beginTransaction();
		try {
			clearDefaultRow(db);

			ContentValues cv = new ContentValues();
		   	cv.put("is_default", 1);
		   	
		   	int result = 
		   			db.update("logininfo", 
		   					cv,
		   					WHERE_USER_HOST,
		   					new String[] { info.getUsername(), info.getServiceHost() });
		   	// A count of 0 means no such user/host pair exists. More than one would break the
		   	// unique index and is rejected as well. Either way the exception rolls back the
		   	// cleared default.
		   	if(result != 1) {
		   		if(result == 0) {
		   			String err = String.format("No such account, user(%s) host(%s)", 
		   					info.getUsername(), info.getServiceHost());
		   			Log.i(TAG, "Failed makeDefault - " + err);
		   			throw new IllegalArgumentException(err);
		   		}
		   		String err = String.format("Multiple accounts set to default? #rows=%d", result);
		   		Log.w(TAG, "Failed makeDefault - " + err);
		   		throw new IllegalArgumentException(err);
		   	}
		   	db.setTransactionSuccessful();
		   	defaultAccount = (AccountInfo) accounts.get(info);
		   	defaultAccount.setReady(true);
		}
		finally {
			db.endTransaction();
		}
	}

	public final void makeDefault(LoginInfo info) {
		SQLiteDatabase db = getWritableDatabase();
		makeDefaultRow(db, info);
	}

	/**
	 * Quick convenience method for setting a default when you only have a user/host pair.
	 */
	public final void makeDefault(String user, String host) {
		SQLiteDatabase db = getWritableDatabase();
		// Only the username and host are read by makeDefaultRow. The port 0 and the other null
		// fields are never stored.
		makeDefaultRow(db, new LoginInfo(false, user, null, host, null, null, Integer.valueOf(0)));
	}

	/**
	 * Checking loaded before taking the lock skips locking once loading is done. The second check
	 * inside the lock stops two threads from both loading.
	 */
	public final AccountInfo getDefaultAccount() {
		if(!loaded) {
			synchronized(lock) {
				if(!loaded)
					ensureLoaded();
			}
		}
		return defaultAccount;
	}

	/**
	 * Lists the accounts stored in the database, each with its properties loaded.
	 */
	public final List listAccounts() {
        // Reads the table afresh on each call rather than returning the cached accounts.
        return loadAccounts(getReadableDatabase());
	}

	/**
	 * Drops the cache entry and the default if it matches, closes the account's own database,
	 * deletes its data directory, then deletes the row. Closing or deletion errors are only
	 * logged, so the row is still removed.
	 */
	private void obliterateAccountRow(SQLiteDatabase db, String user, String host) throws EntityFailureException {
		Log.w(TAG, String.format("Obliterating account user(%s) host(%s)", user, host));
		db.beginTransaction();
		try {
			AccountInfo account = findAccount(db, user, host);
			if(account == null)
				throw new EntityFailureException("LoginInfo.user,host", user + "," + host);
			accounts.remove(account.getLoginInfo());
			if(account.equals(defaultAccount))
				defaultAccount = null;
			LoginInfo info = account.getLoginInfo();
            try {
                // The account's database helper is removed before the data directory that holds
                // its files is deleted.
                EvernoteDbHelper.removeInstance(info);
            } catch (Exception ex) {
                Log.e(TAG, "Failed close/removal of EvernoteOpenHelper database: " +
                        ex.toString() + android.util.Log.getStackTraceString(ex));
            }

			Log.w(TAG, "Account has dataDir: " + info.getDataDir());
			
			try {
				FileUtils.deleteRecursive(new File(info.getDataDir()), true);
			}
			catch(Exception ex) {
				Log.e(TAG, "Account removal failed when removing external files: " + ex);
			}
			
			// The delete fires the delete_account trigger, which removes the account's properties
			// rows in the same transaction.
			db.delete("logininfo", WHERE_USER_HOST, new String[] { user, host });
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}

	/**
	 * user_id and auth_expires are tested with isNull so that a missing value stays null instead
	 * of becoming 0.
	 */
	private static AccountInfo readAccount(Cursor cursor) {
		String user = 
				cursor.getString(cursor.getColumnIndexOrThrow("username"));
		String host =
				cursor.getString(cursor.getColumnIndexOrThrow("host"));
		int port =
				cursor.getInt(cursor.getColumnIndexOrThrow("port"));
        Integer userId;
        int col = cursor.getColumnIndexOrThrow("user_id");
        if (cursor.isNull(col)) {
            userId = null;
        }
        else {
            userId = cursor.getInt(col);
        }
        Long tokenExp;
        col = cursor.getColumnIndexOrThrow("auth_expires");
        if (cursor.isNull(col)) {
            tokenExp = null;
        }
        else {
            tokenExp = cursor.getLong(col);
        }
		String dataDir =
				cursor.getString(cursor.getColumnIndexOrThrow("data_dir"));
		String dbBasename = 
				cursor.getString(cursor.getColumnIndexOrThrow("db_basename"));
		long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		boolean isDefault = 
				cursor.getInt(cursor.getColumnIndexOrThrow("is_default")) == 1;
		String noteStoreUrl =
                cursor.getString(cursor.getColumnIndexOrThrow("note_store_url"));
		String webPrefixUrl =
                cursor.getString(cursor.getColumnIndexOrThrow("web_prefix_url"));

        String password = null;
        // getColumnIndex returns -1 when the column is absent, and then the password stays null.
        col = cursor.getColumnIndex("password");
        if (col >= 0) {
            try {
                String encodedPass = cursor.getString(col);
                if (encodedPass != null) {
                    // Reverses toContentValues: the Base64 text is decoded, XORed in place with
                    // the UTF-8 bytes of the username, and read as UTF-8.
                    password = new String(xorBytes(Base64.decode(encodedPass, 0), user), "UTF-8");
                }
            }
            catch(UnsupportedEncodingException ex) {
                Log.e(TAG, "Decodong password failed: " + ex);
            }
        }

        String token = null;
        try {
            String encodedToken = cursor.getString(cursor.getColumnIndexOrThrow("auth_token"));
            if (encodedToken != null) {
                token = new String(Base64.decode(encodedToken, 0), "UTF-8");
            }
        }
        catch(UnsupportedEncodingException ex) {
            Log.e(TAG, "Decodong password failed: " + ex);
        }

        if (token != null) {
            // The decoded token is XORed again with the decimal digits of the user id, the key
            // toContentValues used when storing it.
            token = new String(obfuscate(token, Integer.toString(userId)));
        }

		LoginInfo info = new LoginInfo(true, user, null, host, 
				dataDir, dbBasename, port);
        info.setPassword(password);
        info.setUserId(userId);
        info.setAuthToken(token);
        info.setExpiration(tokenExp);
        info.setNoteStoreUrl(noteStoreUrl);
        info.setWebPrefixUrl(webPrefixUrl);
		AccountInfo result = new AccountInfo(info, id);
		// The ready flag mirrors is_default, and ensureLoaded uses it to pick defaultAccount.
		result.setReady(isDefault);
		result.load();
		return result;
	}

	/**
	 * Removes the account registered for the given user/host, closing its database and
	 * deleting its data directory.
	 * @throws EntityFailureException if no such account is registered
	 */
	public final void obliterateAccount(String user, String host) throws EntityFailureException {
		SQLiteDatabase db = getWritableDatabase();
		obliterateAccountRow(db, user, host);
	}


	/**
	 * A null value leaves the key out of cv, so updates keep the old column value. An empty string
	 * writes SQL NULL, and anything else is written as given. For example, a null password leaves
	 * the password column as it is, while "" clears it.
	 */
	private static void putOrNull(String key, String value, ContentValues cv) {
		if(value != null) {
			if(value.length() <= 0)
				cv.putNull(key);
			else
				cv.put(key, value);
		}
	}

	private static byte[] obfuscate(String plainText, String key) {
		return xorWithKey(plainText, key);
	}

	/**
	 * Changes data in place and returns the same array. The key bytes repeat, so five data bytes
	 * with a two-byte key use key bytes 0, 1, 0, 1, 0.
	 */
	private static byte[] xorBytes(byte[] data, String key) throws UnsupportedEncodingException {
		byte[] keyBytes = key.getBytes("UTF-8");
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
		}
		return data;
	}
	
	/**
	 * XORs the UTF-8 bytes of plainText with the repeated UTF-8 bytes of key.
	 */
	private static byte[] xorWithKey(String plainText, String key) {
		// Returns null when either argument is null or encoding fails. Callers then store nothing
		// for that column.
		byte[] res = null;
		if (plainText != null && key != null) {
			try {
				byte[] plainTextBytes = plainText.getBytes("UTF-8");
				byte[] keyBytes = key.getBytes("UTF-8");
				int plen = plainTextBytes.length;
				int klen = keyBytes.length;
		
				for (int i = 0; i < plen; i++) {
					plainTextBytes[i] = (byte) (plainTextBytes[i] ^ keyBytes[i % klen]);
				}
				res = plainTextBytes;
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.toString(), e);
			}
		} else {
			Log.e(TAG, "plainText or key is null");
		}

		return res;
	}

	/**
	 * setKey controls whether username and host are written. Only an insert sets them, so an
	 * update never moves a row to another key.
	 */
	private static ContentValues toContentValues(LoginInfo info, boolean setKey) {
		ContentValues cv = new ContentValues();
		if(setKey) {
			putOrNull("username", info.getUsername(), cv);
			putOrNull("host", info.getServiceHost(), cv);
		}

        // The password is XORed with the username's bytes and then Base64-encoded. readAccount
        // reverses these steps.
        byte[] token = xorWithKey(info.getPassword(), info.getUsername());
        putOrNull("password", token != null ? Base64.encodeToString(token, 0) : null, cv);
		putOrNull("data_dir", info.getDataDir(), cv);
		putOrNull("db_basename", info.getDbBasename(), cv);
        if (info.getServicePort() != null) {
            cv.put("port", info.getServicePort());
        }
        if (info.getUserId() != null) {
            cv.put("user_id", info.getUserId());
        }

        // A token is written only together with a user id, because the token's key is that id in
        // decimal. For example, user id 42 gives the key "42". Without a user id the auth_token
        // column is left unchanged.
        if (info.getAuthToken() != null && info.getUserId() != null) {
            token = xorWithKey(info.getAuthToken(), Integer.toString(info.getUserId()));
        }
        else {
            token = null;
        }
        putOrNull("auth_token", token != null ? Base64.encodeToString(token, 0) : null, cv);
        if (info.getExpiration() != null) {
            cv.put("auth_expires", info.getExpiration());
        }
        putOrNull("note_store_url", info.getNoteStoreUrl(), cv);
        putOrNull("web_prefix_url", info.getWebPrefixUrl(), cv);
		return cv;
	}

	/**
	 * Version 3 is what makes SQLiteOpenHelper call onCreate for a new file or onUpgrade for an
	 * older one.
	 */
	private AccountStore(Context context, String dbBasename) {
		super(context, dbBasename, null, 3);
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so both are rejected.
	 */
	private static void requireNonEmpty(String name, String value) {
		if(TextUtils.isEmpty(value))
			throw new IllegalArgumentException("Field " + name + " cannot be null/0-length");
	}

	/**
	 * Helper method to send query to {@link #sqlTracing SQL tracing} aware {@link TrackingCursorFactory}.
	 */
	private Cursor queryTable(SQLiteDatabase db,
			String tableName,
			String[] columns,
			String selection,
			String[] selectionArgs) {
		return TrackingCursorFactory.query(
				sqlTracing,
				db,
				tableName,
				columns,
				selection,
				selectionArgs,
				null);
	}

	/**
	 * Stores the account's property name/value pairs; pairs with a null value are deleted.
	 * @return true if there were properties to store
	 */
	public final boolean persistProperties(AccountInfo info) {
		// Each pair is an update and, when no row changed, an insert. A pair with a null value
		// deletes its row instead. All pairs share one transaction.
		if(info == null)
			return false;
		String accountId = Long.toString(info.getAccountId());
		List propList = info.toPropertyList();
		if(propList == null || propList.size() <= 0)
			return false;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		db.beginTransaction();
		try {
			for(Iterator i = propList.iterator() ; i.hasNext() ; ) {
				Pair setting = (Pair) i.next(); 
				if(setting.second != null) {
					cv.put("value", (String) setting.second);
					int nrows = db.update("properties", 
							cv, 
							"acct_id=? AND name=?", 
							new String[] { accountId, (String) setting.first });
					if(nrows == 0) {
						cv.put("acct_id", accountId);
						cv.put("name", (String) setting.first);
						db.insert("properties", null, cv);
					}
				}
				else
					db.delete("properties", 
							"acct_id=? AND name=?", 
							new String[] { accountId, (String) setting.first });
				// cv is reused across pairs. Clearing it stops the acct_id and name added for an
				// insert from being carried into the next pair's update.
				cv.clear();
			}
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Returns the account's name/value pairs in cursor order, or an empty list when it has none.
	 */
	public final List loadProperties(long accountId) {
		List result = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = queryTable(db,
					"properties",
					PROPERTY_COLUMNS,
					"acct_id=?",
					new String[] { Long.toString(accountId) });
			if(cursor == null || !cursor.moveToFirst())
				return result;
			do {
				String propName = cursor.getString(cursor.getColumnIndex("name"));
				String propValue = cursor.getString(cursor.getColumnIndex("value"));
				result.add(new Pair(propName, propValue));
			}
			while(cursor.moveToNext());
		}
		finally {
			if(cursor != null)
				cursor.close();
		}
		return result;
	}

	private static void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS properties ( acct_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL ); ");
		// Deleting a logininfo row first deletes every properties row whose acct_id equals that
		// row's _id.
		db.execSQL("CREATE TRIGGER [delete_account] BEFORE DELETE ON [logininfo] FOR EACH ROW BEGIN DELETE FROM properties WHERE acct_id = old._id; END");
	}


	/**
	 * Fetches the account info record for the user/host pair.
	 */
	public final AccountInfo getAccount(String user, String host) {
		if(!loaded) {
			synchronized(lock) {
				if(!loaded)
					ensureLoaded();
			}
		}
		// Only the username and host are set in this lookup key.
		LoginInfo key = new LoginInfo(false, user, null, host, null, null, null);
		return (AccountInfo) accounts.get(key);
	}

	/**
	 * Loads on first use exactly like getDefaultAccount and returns the same defaultAccount.
	 */
	public final AccountInfo getCurrentAccount() {
		if(!loaded) {
			synchronized(lock) {
				if(!loaded)
					ensureLoaded();
			}
		}
		return defaultAccount;
	}

	/**
	 * Fills the accounts map once. The default is the account whose ready flag, and so whose
	 * is_default column, is set. If loading throws, loaded stays false and the next call tries
	 * again. The return value tells startSyncThread whether loading succeeded.
	 */
	private boolean ensureLoaded() {
		synchronized(lock) {
			if(loaded)
				return true;
			try {
				List accts = listAccounts();
				if(accts == null) {
					loaded = true;
					return false;
				}
				else {
					for(Iterator i = accts.iterator() ; i.hasNext() ; ) {
						AccountInfo acct = (AccountInfo) i.next();
						accounts.put(acct.getLoginInfo(), acct);
						if(acct.isReady())
							defaultAccount = acct;
					}
					loaded = true;
				}
			}
			catch(Exception ex) {
				Log.e(TAG, "error loading login info", ex);
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes info to the row, then copies the User's details into the cached AccountInfo, persists
	 * it, and starts the refresher thread. A failed row update is logged and the cache is still
	 * updated.
	 */
	@Override
	public final void onUserInfoUpdated(LoginInfo info, User user, String noteStoreUrl, String webPrefixUrl) {
		String msg = "userInfoUpdated info=" + info + " noteStoreUrl=" + noteStoreUrl + " webPrefixUrl" + webPrefixUrl;
		touchTag();
		if (info != null) {
            try {
                updateAccount(info);
            } catch (Exception ex) {
                Log.e(TAG, "error updating login info", ex);
            }

			AccountInfo acctInfo = getAccount(info.getUsername(), info.getServiceHost());
			if(acctInfo != null) {
				acctInfo.setNoteStoreUrl(noteStoreUrl);
				acctInfo.setWebPrefixUrl(webPrefixUrl);
				// This privilege level is replaced below by the value from the user's attributes,
				// since that setter runs later.
				acctInfo.setUserPrivilegeLevel(user.getPrivilege().getValue());

                String fullEmailAddress = user.getEmail();
                if (!TextUtils.isEmpty(fullEmailAddress)) {
                    acctInfo.setUserEmailAddress(fullEmailAddress);
                }
                if (user.isSetName()) {
                    acctInfo.setDisplayName(user.getName());
                }
                String marketingUsername = user.getAttributes().getEmailUsername();
                String marketingHost = acctInfo.getMarketingUrl();
                if (!TextUtils.isEmpty(marketingUsername) && !TextUtils.isEmpty(marketingHost)) {
                    acctInfo.setAcctEmailAddress(marketingUsername + "@" + marketingHost);
                }
                acctInfo.setUserPrivilegeLevel(user.getAttributes().getPrivilegeLevel());
                AccountLimits limits = user.getAccountLimits();
                acctInfo.setPremiumStartMs(limits.getPremiumStart());
                acctInfo.setUploadLimitBytes(limits.getUploadLimit());
                acctInfo.setUploadLimitEndMs(limits.getUploadLimitEnd());
                // An unset premium expiry is stored as 0.
                if (limits.isSetPremiumExpires()) {
                    acctInfo.setPremiumExpiresMs(limits.getPremiumExpires());
                }
                else {
                    acctInfo.setPremiumExpiresMs(0L);
                }

                acctInfo.persist();
			}

            startSyncThread();
			
			msg = "userInfoUpdated after acctInfo=" + acctInfo;
			touchTag();
		}
	}

	@Override
	public final void onSyncProgress(LoginInfo info, long uploadedBytes){
		// The uploaded byte count is stored on the cached account and persisted. An unknown
		// user/host is ignored, but the refresher thread is still started.
		AccountInfo acctInfo = getAccount(info.getUsername(), info.getServiceHost());
		if(acctInfo != null) {
			acctInfo.setCurrentUploadBytes(uploadedBytes);
			acctInfo.persist();
		}

        startSyncThread();

		String msg = "quotaUpdated after acctInfo=" + (acctInfo != null
				? acctInfo.getCurrentUploadBytes() + "/" + acctInfo.getUploadLimitBytes() : null);
		touchTag();
	}

    /**
     * A thread is started only once the cache has loaded. If loading fails, refreshScheduled stays
     * false, so a later callback tries again.
     */
    private void startSyncThread() {
        if(!refreshScheduled) {
            if(ensureLoaded()) {
                refreshScheduled = true;
                Thread refresher = new Thread(new ListenerNotifier(this));
                refresher.start();
            }
        }
    }

	/**
	 * The message is formatted only when INFO logging is enabled for TAG.
	 */
	private static void logFormatted(String fmt, Object... args) {
		if(Log.isLoggable(TAG, Log.INFO))
			Log.i(TAG, String.format(fmt, args));
	}

    private static void touchTag() {
        String tag = TAG;
    }
}
