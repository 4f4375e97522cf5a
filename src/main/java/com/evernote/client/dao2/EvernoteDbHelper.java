package com.evernote.client.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import com.evernote.client.network.ExceptionUtils;
import com.evernote.client.session.LoginInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Database helper for the top level SDK data storage
 */
public final class EvernoteDbHelper extends SQLiteOpenHelper {

    /**
     * One helper exists per LoginInfo, held in a static map. init must run once before
     * getInstance, and the static fields below are shared by every helper.
     */
    private static final String LOGTAG = "EvernoteOpenHelper";

    // set once at startup
    private static Context appContext = null;
    private static SQLiteDatabase.CursorFactory cursorFactory = null;
    private static int appDbVersion = 0; // the database version standard to all helper instances

    private static List ddlListeners = null;
    /**
     * Null until init, and being non-null is what marks the helper as initialized. Keys are
     * LoginInfo, so lookups rely on its equals and hashCode.
     */
    private static Map instances = null;
    private volatile boolean logQueries = false;

    private static final String[] VALUE_COLUMNS = new String[] { "value" };
    private static final String[] NAME_VALUE_COLUMNS = new String[] { "name", "value" };

    /**
     * Call before using the helper to create database instances
     * @param mContext Application context
     * @param databaseVersion Database version
     * @param ddlListeners List of auto-create DDL listeners
     */
    public static synchronized void init(Context mContext, int databaseVersion, List ddlListeners) {
        // A second call throws even with identical arguments, so the version and listeners cannot
        // be changed afterwards.
        if (instances != null) {
            throw new IllegalStateException("Already initialized");
        }
        // onCreate and onUpgrade iterate this list, so a null or empty list is rejected here.
        if (ddlListeners == null || ddlListeners.size() <= 0) {
            throw new IllegalArgumentException("Require DDL listeners");
        }

        logInfoFormatted("Initializing: version(%d), %d DDL Listeners\n", databaseVersion, ddlListeners.size());
        if (Log.isLoggable(LOGTAG, Log.INFO)) {
            for (Iterator i = ddlListeners.iterator(); i.hasNext(); ) {
                final DdlListener ddlListener = (DdlListener) i.next();
                logInfoFormatted("... DDL Listener: %s\n", ddlListener.getClass().getName());
            }
        }

        instances = new HashMap<LoginInfo, EvernoteDbHelper>();
        appContext = mContext;
        cursorFactory = null;
        appDbVersion = databaseVersion;
        EvernoteDbHelper.ddlListeners = ddlListeners;
    }

    /**
     * Obtain a helper for this specific user
     * @param loginInfo User's information
     * @return New or existing instance for this user
     */
    public static synchronized EvernoteDbHelper getInstance(LoginInfo loginInfo) {
        if (instances == null) {
            // Calling before init throws rather than returning null.
            throw new IllegalArgumentException("Not initialized");
        }
        EvernoteDbHelper instance = (EvernoteDbHelper) instances.get(loginInfo);
        if (instance == null) {
            // Both parts of the file path are required. A missing one throws before any helper is
            // created or cached.
            if (loginInfo.getDataDir() == null)
                throw new NullPointerException("DataDir is null");
            if (loginInfo.getDbBasename() == null)
                throw new NullPointerException("DbBasename is null");
            String dbFilepath = new File(loginInfo.getDataDir(), loginInfo.getDbBasename()).getPath();
            // 7 is the SDK database version
            logInfoFormatted("Creating database helper, sdkDbVersion(%d) appDbVersion(%d) dbFile(%s) \n",
                    7, appDbVersion, dbFilepath);
            // The version handed to SQLiteOpenHelper is packed, so a change in either the SDK half
            // or the application half triggers onUpgrade.
            instance = new EvernoteDbHelper(appContext, dbFilepath, cursorFactory, packVersion(appDbVersion));
            instances.put(loginInfo, instance);
        }
        return instance;
    }

    /**
     * Remove an instance that is no longer needed. Ensures that
     * the database is closed and is no longer referenced by the helper
     * @param loginInfo User info
     * @return boolean True if a helper instance was found and removed
     */
    public static synchronized boolean removeInstance(LoginInfo loginInfo) {
        if (loginInfo == null) {
            throw new NullPointerException("null loginInfo");
        }
        Log.i(LOGTAG, String.format("Removing db-instance for user(%s) host(%s)", loginInfo.getUsername(), loginInfo.getServiceHost()));
        boolean rv = false;
        EvernoteDbHelper helper = (EvernoteDbHelper) instances.get(loginInfo);
        if (helper == null) {
            Log.i(LOGTAG, "No instance exists to remove");
        } else {
            Log.i(LOGTAG, String.format("Closing the database helper for user(%s) host(%s)", loginInfo.getUsername(), loginInfo.getServiceHost()));
            // Closed before it leaves the map, so the helper drops no reference to a still-open
            // database.
            helper.close();
            instances.remove(loginInfo);
            rv = true;
        }
        return rv;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Refusing to clone keeps each user to the single helper held in the instances map.
        throw new CloneNotSupportedException();
    }

    /**
     * @throws MediaStateException if external storage is not mounted
     */
    public static void checkExternalStorage()
            throws MediaStateException {
        String state = Environment.getExternalStorageState();

        // Any state other than MEDIA_MOUNTED, including a read-only mount, throws with that state.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            throw new MediaStateException(state);
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Any failure here, from the properties table or a listener, is logged and then propagated.
        // Listeners after the failing one are skipped.
        try {
            // First make sure that we have the properties table
            logInfo("Creating properties table");
            // Created before the listeners run.
            createPropertiesTable(database);

            // Allow configuration to create anything it needs
            logInfoFormatted("There are %d DDL listeners", ddlListeners.size());
            for (Iterator i = ddlListeners.iterator(); i.hasNext(); ) {
                final DdlListener ddlListener = (DdlListener) i.next();
                logInfoFormatted("Creating tables for %s", ddlListener.getClass().getName());
                ddlListener.createTables(database);
            }
        }
        catch (Throwable t) {
            Log.e(LOGTAG, "Failed onCreate() due to " + t.getClass().getName(), t);
            ExceptionUtils.propagate(t);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            final String msg = String.format("Request to upgrade from version (%d) to (%d): not supported",
                    oldVersion, newVersion);

            for (Iterator i = ddlListeners.iterator(); i.hasNext(); ) {
                final DdlListener ddlListener = (DdlListener) i.next();
                logInfoFormatted("Checking for table upgrades for %s", ddlListener.getClass().getName());
                // Every listener is called on each upgrade, even if only the other half of the
                // version changed, so a listener must treat equal old and new versions as nothing
                // to do. Example: going from 0x70002 to 0x70003 gives versioned listeners 7 and 7,
                // and the rest 2 and 3.
                if (ddlListener.isVersioned()) {
                    ddlListener.upgradeTables(database, getSdkVersion(oldVersion), getSdkVersion(newVersion));
                } else {
                    ddlListener.upgradeTables(database, getAppVersion(oldVersion), getAppVersion(newVersion));
                }
            }
        }
        catch (Throwable t) {
            Log.e(LOGTAG, "Failed onUpgrade() due to " + t.getClass().getName(), t);
            // As in onCreate, a failure here is passed to ExceptionUtils.propagate after logging.
            ExceptionUtils.propagate(t);
        }
    }

    /**
     * Set a property. It is always inside its own transaction.
     * @param database SQLiteDatabase connection
     * @param name Property name
     * @param value Property value
     */
    public static void setProperty(SQLiteDatabase database, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value); // name might get put in below, if this is an insert

        // The existence check done by the update and the insert commit together in one
        // transaction.
        database.beginTransaction();
        try {
            // name is the primary key, so the update matches at most one row.
            int updatedCount = database.update("properties", values, "name=?", new String[] { name });
            if (updatedCount == 0) {

                // If the update actually didn't update anything (count is 0), then we
                // need to insert the name along with the value
                values.put("name", name);
                database.insert("properties", null, values);

            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Get a property
     * @param database SQLiteDatabase connection
     * @param name Property name
     * @return Property value or null
     */
    public final String getProperty(SQLiteDatabase database, String name) {
        // Returns null both when no row exists and when no cursor comes back.
        Cursor cursor = null;
        try {
            cursor = query(database, "properties", VALUE_COLUMNS, "name=?", new String[] { name });
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }

            return cursor.getString(cursor.getColumnIndex("value"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Get all properties
     * @return List of name/value pairs
     */
    public final List getAllProperties() {
        List lazyMap = new ArrayList();
        // Opening the readable database may itself run onCreate or onUpgrade.
        SQLiteDatabase dbConnection = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = query(dbConnection, "properties", NAME_VALUE_COLUMNS, null, null);
            // An empty table yields an empty list, never null. Pairs come back in cursor order.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    lazyMap.add(new Pair(name, value));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lazyMap;
    }

    private static void createPropertiesTable(SQLiteDatabase db) {
        logDebugFormatted("Creating (if needed) Properties table(%s)",
                "CREATE TABLE IF NOT EXISTS properties ( name TEXT NOT NULL PRIMARY KEY, value TEXT NOT NULL ); ");
        // IF NOT EXISTS makes repeated calls harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS properties ( name TEXT NOT NULL PRIMARY KEY, value TEXT NOT NULL ); ");
    }

    private Cursor query(SQLiteDatabase conn, String table, String[] columns, String selection,
                         String[] selectionArgs) {
        return TrackingCursorFactory.query(logQueries, conn, table, columns, selection,
                selectionArgs, null);
    }

    /**
     * @return Context associated with this helper
     */
    public static Context getAppContext() {
        return appContext;
    }

    // SDK version 7 in the high 16 bits, application version in the low 16 bits
    private static int packVersion(int appDbVersion) {
        // Example: appDbVersion 3 gives 0x70003 (458755). 0x10003 also gives 0x70003, because bits
        // above 16 are dropped.
        return 0x70000 | (0x0000FFFF & appDbVersion);
    }

    private static int getSdkVersion(int packedDbVersion) {
        // Unsigned shift. It gives 7 for any value made by packVersion.
        return (packedDbVersion >>> 16);
    }

    private static int getAppVersion(int packedDbVersion) {
        return (0x0000FFFF & packedDbVersion);
    }

    private static void logInfoFormatted(String format, Object... args) {
        if (Log.isLoggable(LOGTAG, Log.INFO)) {
            Log.i(LOGTAG, String.format(format, args));
        }
    }

    private static void logInfo(String description) {
        Log.i(LOGTAG, description);
    }

    private static void logDebugFormatted(String format, Object... args) {
        if (Log.isLoggable(LOGTAG, Log.DEBUG)) {
            Log.d(LOGTAG, String.format(format, args));
        }
    }

    /**
     * Private, so helpers are only made through getInstance.
     */
    private EvernoteDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }
}
