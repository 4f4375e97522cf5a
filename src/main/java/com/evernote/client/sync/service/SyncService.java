/*
 * Runs sync requests, delivered as intents, on the IntentService worker thread. A SYNC action
 * reads the account, host and sync kinds from extras, looks up the account's login info, holds
 * sync hardware through HardwareForSync, and runs SyncEngine either with the supplied pair of
 * chunk filters or without filters. A CANCEL_SYNC action only sets the engine's cancel flag.
 * Static state (running flag, start count, reporter, last seen update count, progress listener) is
 * shared across instances so callers can poll it. Setup failures are reported to the SyncReporter
 * and end the request before any hardware is acquired.
 */
package com.evernote.client.sync.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.api.type.SyncChunkFilter;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.session.SessionManager;
import com.evernote.client.sync.engine.SyncEngine;
import com.evernote.client.sync.engine.SyncReporter;

/**
 * <p>
 * This is the main asynchronous interface that clients use to
 * initiate sync operations.
 * </p>
 * 
 * <p>
 * This service needs to be extended by client applications in order to augment behavior with
 * app-specific capabilities. This IntentService acquires hardware necessary for a long-
 * running sync process and hands off the work to a worker thread.
 * </p>
 */
public class SyncService extends IntentService {
  private static final String TAG = SyncService.class.getSimpleName();

  /**
   * Incremented once per SYNC intent that reaches performSync, even if the request then aborts on
   * missing extras.
   */
  private static volatile int syncCount = 0;
  private static volatile SyncReporter syncState = new SyncReporter();
  
  /**
   * True from the start of performSync until its outer finally, on every return path.
   */
  private static volatile boolean syncing = false;
  /**
   * Update count from the last updateLastChunk call, compared with the next reading so the
   * listener hears only changes; it starts at 0, so a first reading of 0 notifies nothing.
   */
  private static volatile long lastChunkUsn;
  private static volatile SyncProgressListener progressListener;
  
  private SyncEngine syncEngine;
  // filters for initial and incremental sync
  private SyncChunkFilter initChunkFilter;
  private SyncChunkFilter incrChunkFilter;

  protected SyncService(String name, SyncChunkFilter initFilter, SyncChunkFilter incrFilter) {
    super(name);
    // both filters must be either set or null
    if (!(initFilter == null && incrFilter == null) && 
        !(initFilter != null && incrFilter != null)) {
      // With initFilter set and incrFilter null, neither the both-null nor the both-set case
      // matches, so construction fails.
      throw new IllegalArgumentException("Specify both init and incr sync " +
      		"chunk filter or neither");
    }
    logInfo("Evernote SyncService is being constructed");  
    initChunkFilter = initFilter;
    incrChunkFilter = incrFilter;
  }
  
  public static synchronized void setSyncState(SyncReporter syncState) {
    SyncService.syncState = syncState;
  }
  
  public static synchronized SyncReporter getSyncState() {
    // Replaces a null reporter, as left by setSyncState(null), so performSync always receives a
    // non-null one.
    if (syncState == null)
      syncState = new SyncReporter();
    return syncState;
  }

  private static void notifyProgress(LoginInfo loginInfo, long usn) {
    // Read once into a local so that a concurrent change of the field cannot alter it between the
    // null check and the call.
    SyncProgressListener listener = progressListener;
    if (listener != null) {
      listener.onSyncProgress(loginInfo, usn);
    }
  }

  private static long updateLastChunk(LoginInfo loginInfo, NoteStoreClient ns) {
    // Example: stored 40 and the note store reports 45, so the listener gets 45 and 45 is stored;
    // a second call that reads 45 notifies nothing.
    long currentUsn = ns.getSyncState().getUpdateCount();
    if (currentUsn != lastChunkUsn) {
      notifyProgress(loginInfo, currentUsn);
    }
    lastChunkUsn = currentUsn;
    return currentUsn;
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    syncEngine = new SyncEngine();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    logInfo("Intent received for SyncService");
    if (intent == null) {
      Log.w(TAG, "onHandleIntent for null intent");
      return;
    }
    
    final String action = intent.getAction();
    if("android.intent.action.SYNC".equals(action)) {
      performSync(intent);
    } else if ("com.evernote.action.CANCEL_SYNC".equals(action)) {
      // Only raises the flag for a sync that is already running; performSync clears it before the
      // next sync starts.
      SyncEngine.setCancelled(true);
    } else {
      // unknown action
      Log.w(TAG, "Unknown action for SyncService: " + action + ", intent: " + intent);
    }
  }

  /**
   * @return true if a sync is in-progress
   */
  public static boolean isSyncing() {
    return syncing;
  }
  
  /**
   * @return total number of syncs started by this service
   */
  public static int getSyncCount() {
    return syncCount;
  }
  
  private void performSync(Intent syncIntent) {
    try {
      logInfo("SyncService asked to perform a sync operation");
      // Clears any earlier cancel before marking the sync as running, so a cancel that arrived
      // before this request does not stop it.
      synchronized(this) {
        SyncEngine.setCancelled(false);
        syncing = true;
        ++syncCount;
      }
      final SyncReporter syncReporter = getSyncState();
      syncReporter.syncRequested();
      // check what kind of sync is about to be started
      final boolean forceFullSync = syncIntent.getBooleanExtra("com.evernote.extra.force_full", false);
      final boolean needPrimarySync = syncIntent.getBooleanExtra("com.evernote.extra.sync_primary", true);
      final boolean needThumbnailSync = syncIntent.getBooleanExtra("com.evernote.extra.sync_thumbnails", false);
   
      final String username = syncIntent.getStringExtra("com.evernote.extra.username");
      syncReporter.setSyncToken(syncIntent.getStringExtra("com.evernote.extra.sync.token"));
      
      // Username and host together select the account; if either is missing, an error with no
      // login info is reported, and the outer finally still clears syncing.
      if (TextUtils.isEmpty(username)) {
        syncReporter.reportError((LoginInfo) null, new Exception("No username in intent to start sync service, aborting"));
        Log.w(TAG, "No username in intent to start sync service, aborting");
        return;
      }
      
      final String serviceHost = syncIntent.getStringExtra("com.evernote.extra.service_host");
      if (TextUtils.isEmpty(serviceHost)) {
        syncReporter.reportError((LoginInfo) null, new Exception("No serviceHost in intent to start sync service, aborting"));
        Log.w(TAG, "No serviceHost in intent to start sync service, aborting");
        return;
      }
      
      logInfoFormat("Intent received for sync: force-full(%b), sync-primary(%b), sync-thumbnails(%b), username(%s), serviceHost(%s)",
          forceFullSync,
          needPrimarySync,
          needThumbnailSync,
          username,
          serviceHost
          );

      // With both kinds off there is no work, and this is reported as an error before any account
      // lookup.
      if (!needPrimarySync && !needThumbnailSync) {
        syncReporter.reportError((LoginInfo) null, new Exception("nothing to do"));
        return;
      }
      
      LoginInfo loginInfo = null;
      // Any Throwable from the lookup is reported and ends the request; an unknown account leaves
      // loginInfo null and is handled next.
      try {
        AccountInfo accountInfo = AccountStore.getInstance().getAccount(username, serviceHost);
        if (accountInfo != null) {
          loginInfo = accountInfo.getLoginInfo();
        }
      } catch (Throwable t) {
        Log.e(TAG, String.format("Failed login-info query w/user(%s),host(%s) on %s", username, serviceHost, t.getClass().getName()), t);
        syncReporter.reportError((LoginInfo) null, t);
        return;
      }
      
      if (loginInfo == null) {
        String message = String.format("Unable to find login record for user(%s),host(%s)", username, serviceHost);
        logInfo(message);
        syncReporter.reportError(loginInfo, new Exception(message));
        return;
      }
      
      logInfo("Acquiring hardware for sync");
      getApplicationContext();
      // Acquired only after every precondition has passed, so the early returns above need no
      // release; the inner finally pairs it with one release.
      HardwareForSync.acquire(TAG);
      logInfo("DONE Acquiring hardware for sync");
      
      // Primary sync runs before thumbnails; a Throwable from either is logged here and not
      // rethrown.
      try {
        if (needPrimarySync) {
          logInfo("Performing primary sync");
          runPrimarySync(syncReporter, loginInfo, forceFullSync, needThumbnailSync);
          logInfo("DONE Performing primary sync");
        }
        if (needThumbnailSync) {
          logInfo("Performing thumbnail sync");
          syncThumbnails();
          logInfo("DONE Performing thumbnail sync");
        }
      } catch (Throwable t) {
        Log.e(TAG, "Failed sync on exception", t);
      } finally {
        logInfo("Releasing hardware for sync");
        HardwareForSync.release(TAG);
      }
    } finally {
      syncing = false;
    }
  }
  
  private boolean runPrimarySync(SyncReporter reporter, LoginInfo loginInfo, boolean forceFull, boolean needThumbnailSync) {
    // sync metadata
    return runSyncWithMetadata(reporter, loginInfo, forceFull, needThumbnailSync);
  }
  
  
  /**
   * Returns false if anything threw. The first updateLastChunk records the starting count and
   * marks the sync as started. Failures after that point are left for the engine to report, while
   * earlier ones, from the session or note store lookup, are reported here.
   */
  private boolean runSyncWithMetadata(SyncReporter reporter, LoginInfo loginInfo, boolean forceFull, boolean needThumbnailSync) { 
    boolean allGood = true;
    boolean syncStarted = false;
    NoteStoreClient noteStore = null;
    try {
      noteStore = SessionManager.getInstance().getSession(loginInfo).getNoteStore();
      updateLastChunk(loginInfo, noteStore);
      syncStarted = true;
      
      // determine if initial filter is not null
      if (initChunkFilter != null) {
        // The constructor guarantees that incrChunkFilter is non-null here as well.
        syncEngine.syncWithFilters(reporter, loginInfo, initChunkFilter, incrChunkFilter, forceFull, noteStore, needThumbnailSync);
      } else {
        syncEngine.sync(reporter, loginInfo, forceFull, noteStore, needThumbnailSync);
      }
      // sync completed without fatal errors
      updateLastChunk(loginInfo, noteStore);
    } catch (Throwable t) {
      allGood = false;
      Log.e(TAG, "Sync of meta data failed", t);
      // errors from the sync itself are reported by the engine
      if (!syncStarted) {
        reporter.reportError(loginInfo, t);
      }
    } finally {
      // refreshSession runs on success and on failure alike, but only once a note store was
      // obtained.
      if (noteStore != null) {
        noteStore.refreshSession();
      }
    }

    return allGood;
  }
  
  private static boolean syncThumbnails() {
    Log.e(TAG, "syncThumbnails not yet implemented");
    return false;
  }

  private static void logInfoFormat(String format, Object... args) {
    // Formatting is skipped when INFO is not loggable for the tag; logInfo below logs without that
    // check.
    if (Log.isLoggable(TAG, Log.INFO)) {
      Log.i(TAG, String.format(format, args));
    }
  }
  
  private static void logInfo(String msg) {
    Log.i(TAG, msg);
  }
}
