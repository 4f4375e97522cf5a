/*
 * Queues sync requests and launches an Android sync service for them one batch at a time, using
 * syncLock and the syncInProgress flag so that a new launch is refused while one is running.
 * processQueuedRequests moves a request and every queued request equal to it into activeRequests,
 * starts that request's service with a fresh token, and sets syncInProgress. onSyncCompleted then
 * either re-arms the repeating background alarms and launches the next batch, or puts the batch
 * back at the front of the queue and raises its fail count. AlarmManager broadcasts to
 * SyncManagerBroadcastReceiver come back in through handleBackgroundSyncIntent and onRetryAlarm.
 * Retry times are stored in the "SyncManager" shared preferences under keys shortened by
 * getPreferenceKey.
 */
package com.evernote.client.sync.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.session.LoginInfo;

import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Sync manager is the central place others go to to request syncs. It launches the sync
 * service for queued sync requests, schedules background syncs and schedules retries of
 * failed syncs.
 */
public final class SyncManager {

    /**
     * Singleton read by getInstance, which throws IllegalStateException while this is still null.
     */
    private static SyncManager instance;

    protected Context context;
    /**
     * Guards pendingRequests, activeRequests and syncInProgress; every method that changes them
     * holds it, and nested entry from the same thread works because Java monitors are reentrant.
     */
    private Object syncLock;
    
    /**
     * FIFO queue of SyncRequest objects waiting to be launched; failed batches are reinserted at
     * index 0 so they run before newer requests.
     */
    private List pendingRequests;
    /**
     * Requests covered by the sync currently launched; element 0 is the one whose service was
     * started and whose fail count is tracked.
     */
    private List activeRequests;
    private boolean syncInProgress;
    
    /**
     * map of {@link SyncRequest} to Integer fail count
     */
    private Map syncFailCounts;
    
    /**
     * Source of the background sync entries, the full-sync check, the last sync time and the retry
     * interval; each use tolerates null except handleBackgroundSyncIntent.
     */
    private SyncStateInfo syncConfig;

    private MessageDigest messageDigest;
    private static long minuteMillis = 60 * 1000L;
    
    /**
     * Single-entry cache of the persisted retry timestamp for the preference key held in
     * nextRetryKey.
     */
    private long nextRetryTime;

    private String nextRetryKey;

    /**
     * @return the instance
     */
    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("initialize must be called first");
        }
        return instance;
    }
    
    /**
     * Cancels the background alarm of every configured entry whose login equals loginInfo and
     * removes its "previousBackgroundSync" preference. The alarm is found by rebuilding the same
     * action and data URI used in scheduleBackgroundSyncs, since Android matches pending intents
     * on those and not on extras.
     */
    private void clearBackgroundSync(LoginInfo loginInfo) {
        Log.i("SyncManager", "clearBackgroundSync login=" + loginInfo);
        List<SyncRequestInfo> syncRequests = syncConfig == null ? null : syncConfig.getNotebooks();
        if (syncRequests != null && syncRequests.size() != 0) {
            for (SyncRequestInfo requestInfo : syncRequests) {
                LoginInfo syncRequestLoginInfo = requestInfo.getLoginInfo();
                if (loginInfo.equals(syncRequestLoginInfo)) {
                    Log.i("SyncManager", "actually trying to cancel background sync for login=" + loginInfo);
                    SyncRequest request = new SyncRequest(loginInfo, requestInfo.getSyncServiceClass(), requestInfo
                            .getExtras());
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(context, SyncManagerBroadcastReceiver.class);
                    intent.setAction("com.evernote.Food.BACKGROUND_SYNC");
                    intent.setExtrasClassLoader(context.getClassLoader());
                    intent.putExtras(request.toBundle());
                    String name = request.describe();
                    // The request description goes into the URI fragment so that alarms for
                    // different requests are distinct pending intents.
                    intent.setData(Uri.fromParts("", "", name));
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    alarmManager.cancel(pendingIntent);
                    SharedPreferences prefs = context.getSharedPreferences("SyncManager", 0);
                    String key = getPreferenceKey("previousBackgroundSync" + name);
                    if (key != null) {
                        prefs.edit().remove(key).commit();
                    }
                }
            }
        }
    }

    /**
     * Invoked internally to launch the sync service.
     *
     * @param request the sync request to launch or null to launch queued requests.
     */
    private void processQueuedRequests(SyncRequest request) {
        // The whole launch runs under the lock so that two callers cannot both see syncInProgress
        // false and start two services.
        synchronized (syncLock) {
            if (syncInProgress) {
                return;
            }
            activeRequests.clear();
            Set keyedSet = new HashSet();
            // With a null request this takes the head of the queue plus its equals; with a given
            // request it takes only queued copies of it, so an unqueued request launches nothing.
            collectMatchingRequests(activeRequests, keyedSet, request);
            if (activeRequests.size() == 0) {
                return;
            }
            request = (SyncRequest) activeRequests.get(0);
            if (syncConfig != null) {
                SyncStateInfo config = syncConfig;
                request.getLoginInfo();
                request.getSyncServiceClass();
                request.getExtras();
                // When the config is not a full sync, nothing is launched: the batch goes back to
                // the front of the queue, its fail count rises by one and a retry alarm is set.
                // scheduleSyncRetry proceeds here because syncInProgress is still false and the
                // queue is non-empty.
                if (!config.isFullSync()) {
                    pendingRequests.addAll(0, activeRequests);
                    SyncProgressWatcher watcher = SyncProgressWatcher.getInstance();
                    request.getLoginInfo();
                    watcher.drainListeners();
                    activeRequests.clear();
                    setSyncFailCount(request, getSyncFailCount(request) + 1);
                    scheduleSyncRetry(request);
                    return;
                }
            }
            // The random token keys the set of request tokens in SyncProgressWatcher so progress
            // for this launch can be routed to every request it covers.
            String token = UUID.randomUUID().toString();
            SyncProgressWatcher.getInstance().putKeyedSet(token, keyedSet);
            LoginInfo loginInfo = request.getLoginInfo();
            String user = loginInfo.getUsername();
            String host = loginInfo.getServiceHost();
            Bundle extras = request.getExtras();
            String shortHost = normalizeHost(host);
            Intent intent = new Intent(context, request.getSyncServiceClass());
            intent.setAction("android.intent.action.SYNC");
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.putExtra("com.evernote.extra.sync_primary", true);
            intent.putExtra("com.evernote.extra.username", user);
            intent.putExtra("com.evernote.extra.service_host", shortHost);
            intent.putExtra("com.evernote.extra.sync.token", token);
            context.startService(intent);
            String.format("processQueuedRequests launched a sync intent for %s on behalf of %d requests", request,
                    activeRequests.size());
            syncInProgress = true;
        }
    }

    /**
     * Returns the host unchanged, so service_host carries the login's host as is.
     */
    private static String normalizeHost(String host) {
        return host;
    }

    /**
     * Moves matching requests from the queue into _activeRequests and collects their non-null
     * tokens. Example: with a null request and a queue of [A, B, A2] where A2 equals A, the result
     * is [A, A2] and the queue becomes [B].
     */
    private void collectMatchingRequests(List _activeRequests, Set keyedSet, SyncRequest request) {
        if (request == null && pendingRequests.size() > 0) {
            request = (SyncRequest) pendingRequests.remove(0);
            _activeRequests.add(request);
            if (request.getToken() != null) {
                keyedSet.add(request.getToken());
            }
        }
        Iterator iter = pendingRequests.iterator();
        while (iter.hasNext()) {
            SyncRequest r = (SyncRequest) iter.next();
            if (r.equals(request)) {
                _activeRequests.add(r);
                iter.remove();
                if (r.getToken() != null) {
                    keyedSet.add(r.getToken());
                }
            }
        }
    }

    /**
     * Called when a sync has finished.
     * 
     * @param error the error the sync failed with, or null if it succeeded
     */
    public final void onSyncCompleted(Throwable error) {
        if (error != null) {
            onSyncCompletedWithError(error);
            return;
        }
        onSyncFinished();
    }

    /**
     * Order matters: the flag must be cleared before processQueuedRequests, which would otherwise
     * return at once. The old activeRequests are not cleared here because processQueuedRequests
     * clears them first.
     */
    private void onSyncFinished() {
        synchronized (syncLock) {
            scheduleBackgroundSyncs();
            // A successful sync resets the fail count of the representative request to zero.
            if (activeRequests.size() > 0) {
                setSyncFailCount((SyncRequest) activeRequests.get(0), 0);
            }
            syncInProgress = false;
            processQueuedRequests(null);
        }
    }

    /**
     * Requeues the failed batch at the front and raises its fail count. Only transport errors set
     * a retry alarm; INVALID_AUTH and AUTH_EXPIRED cancel the login's background syncs, and any
     * other error leaves the batch queued until the next launch.
     */
    private void onSyncCompletedWithError(Throwable error) {
        synchronized (syncLock) {
            // A completion with no sync in flight or no active batch only resets the flag.
            if (!syncInProgress || activeRequests.size() == 0) {
                syncInProgress = false;
                return;
            }
            syncInProgress = false;
            SyncRequest sentRequest = (SyncRequest) activeRequests.get(0);
            pendingRequests.addAll(0, activeRequests);
            activeRequests.clear();
            int syncFailCount = getSyncFailCount(sentRequest) + 1;
            setSyncFailCount(sentRequest, syncFailCount);
            if (error instanceof com.evernote.thrift.transport.TTransportException) {
                scheduleSyncRetry(sentRequest);
            } else if (error instanceof com.evernote.api.type.UserException) {
                com.evernote.api.type.ErrorCode code = ((com.evernote.api.type.UserException) error).getErrorCode();
                if (com.evernote.api.type.ErrorCode.INVALID_AUTH == code || com.evernote.api.type.ErrorCode.AUTH_EXPIRED == code) {
                    clearBackgroundSync(sentRequest.getLoginInfo());
                }
            }
        }
    }

    /**
     * Handles a RETRY_SYNC alarm. A fail count of -1 means the extra was absent, so the stored
     * count is kept; otherwise the count carried in the alarm replaces it.
     */
    final void onRetryAlarm(Bundle extras) {
        int syncFailCount = extras.getInt("com.evernote.client.sync.api.SyncManager.SyncFailCount", -1);
        SyncRequest request = SyncRequest.fromBundle(extras);
        LoginInfo loginInfo = request.getLoginInfo();
        if (loginInfo == null) {
            return;
        }
        // Drops the retry when the account has been removed from AccountStore.
        if (AccountStore.getInstance().getAccount(loginInfo.getUsername(), loginInfo.getServiceHost()) == null) {
            return;
        }
        if (syncFailCount != -1) {
            setSyncFailCount(request, syncFailCount);
        }
        processQueuedRequests(request);
    }
    
    /**
     * Handles a BACKGROUND_SYNC alarm. After the checks pass, the request is queued and launched;
     * whatever the outcome, the finally block cancels this login's background alarms and this
     * intent's alarm, so it does not fire again until scheduleBackgroundSyncs re-arms it after a
     * successful sync.
     */
    final void handleBackgroundSyncIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        SyncRequest request = SyncRequest.fromBundle(extras);
        synchronized (syncLock) {
            try {
                if (request == null) {
                    Log.w("SyncManager", "intent doesn't actually contain a request.");
                    return; // goto finally -> clear
                }
                if (request.getLoginInfo() == null) {
                    Log.w("SyncManager", "backgroundSync loginInfo is null");
                    return; // goto finally -> clear
                }
                AccountInfo account = AccountStore.getInstance().getAccount(request.getLoginInfo().getUsername(),
                        request.getLoginInfo().getServiceHost());
                if (account == null) {
                    Log.w("SyncManager", "Account doesn't exist anymore");
                    return; // goto finally -> clear
                }
                LoginInfo loginInfo = account.getLoginInfo();
                if (!isLoginSyncable(loginInfo)) {
                    Log.w("SyncManager", "Login Info isn't syncable");
                    return;// goto finally -> clear
                }
                if (syncConfig.getLastSyncTime() != -1L
                        && System.currentTimeMillis() - currentTime() > syncConfig.getLastSyncTime()) {
                    long diff = (System.currentTimeMillis() - currentTime()) / (1000L * 60 * 60);
                    Log.w("SyncManager", "App hasn't been launched in " + diff + " hours");
                    return; // goto finally -> clear
                }
                // The request is queued before processQueuedRequests so that the non-null request
                // path finds it in pendingRequests.
                pendingRequests.add(request);
                processQueuedRequests(request);
            } catch (Exception e) {
                Log.e("SyncManager", "Error handling background sync", e);
            } finally {
                Log.i("SyncManager", "Clearing this background sync");
                if (request != null && request.getLoginInfo() != null) {
                    try {
                        clearBackgroundSync(request.getLoginInfo());
                    } catch (Exception e) {
                        Log.e("SyncManager",
                                "Error doing the official cancel of background sync, will still clear it from alarm mgr",
                                e);
                    }
                }
                // Rebuilds an intent with the same action and data as the one received so the
                // cancel matches its alarm even if clearBackgroundSync failed.
                Intent clearIntent = new Intent(context, SyncManagerBroadcastReceiver.class);
                clearIntent.setAction("com.evernote.Food.BACKGROUND_SYNC");
                clearIntent.setExtrasClassLoader(context.getClassLoader());
                clearIntent.putExtras(extras);
                clearIntent.setData(intent.getData());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clearIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * A login is syncable only with a non-empty username and host plus a non-empty password or
     * auth token.
     */
    private static boolean isLoginSyncable(LoginInfo login) {
        if (login == null) {
            return false;
        }
        String username = login.getUsername();
        String host = login.getServiceHost();
        if (username == null || username.length() <= 0 || host == null || host.length() <= 0) {
            logError("Require username, host, and password or authToken");
            return false;
        }
        String password = login.getPassword();
        String authToken = login.getAuthToken();
        if ((password != null && password.length() > 0) || (authToken != null && authToken.length() > 0)) {
            return true;
        }
        logError("No auth info password or authToken");
        return false;
    }
    
    /**
     * Sets a one-shot RTC alarm that re-sends the request with its fail count. It does nothing
     * while a sync runs, when the queue is empty, when no config exists, or when a retry for this
     * request is already stored for a future time.
     */
    private void scheduleSyncRetry(SyncRequest sentRequest) {
        synchronized (syncLock) {
            if (syncInProgress || pendingRequests.size() == 0 || syncConfig == null) {
                String.format(
                        "scheduleSyncRetry not doing anything because mSyncInProgress=%s, mSyncRequests.size=%d, and mSyncConfig=%s",
                        syncInProgress, pendingRequests.size(), syncConfig);
                return;
            }
            long nextRetryTs = getNextRetryTime(sentRequest);
            String nextRetryMessage = "Next retry is scheduled for " + nextRetryTs + " which is "
                    + (nextRetryTs - currentTime()) + " millis from now";
            if (nextRetryTs > currentTime()) {
                return;
            }
            int syncFailCount = getSyncFailCount(sentRequest);
            // The value returned by syncConfig.getUsn() is used as the retry delay in minutes, and
            // -1 disables retries.
            long retryMinutes = syncConfig.getUsn();
            String retryMessage = "scheduleSyncRetry retryMinutes=" + retryMinutes + " for syncFailCount="
                    + syncFailCount;
            if (retryMinutes == -1L) {
                return;
            }
            // Example: with 5 retry minutes the alarm fires at now + 5 * 60000 = now + 300000 ms,
            // and that time is stored so later failures before then do not re-arm it.
            long ts = currentTime() + retryMinutes * minuteMillis;
            setNextRetryTime(sentRequest, ts);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, SyncManagerBroadcastReceiver.class);
            intent.setData(Uri.fromParts("", "", sentRequest.describe()));
            intent.setAction("com.evernote.Food.RETRY_SYNC");
            intent.putExtras(sentRequest.toBundle());
            intent.putExtra("com.evernote.client.sync.api.SyncManager.SyncFailCount", syncFailCount);
            alarmManager.set(AlarmManager.RTC, ts, PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT));
        }
    }

    /**
     * Requests with no recorded failures count as zero.
     */
    private int getSyncFailCount(SyncRequest sentRequest) {
        if (syncFailCounts.containsKey(sentRequest)) {
            return ((Integer) syncFailCounts.get(sentRequest)).intValue();
        }
        return 0;
    }

    private void setSyncFailCount(SyncRequest request, int syncFailCount) {
        syncFailCounts.put(request, syncFailCount);
    }

    private static void logError(String error) {
        Log.e("SyncManager", error);
    }

    final void startBackgroundSyncs() {
        processQueuedRequests(null);
    }

    final void onSyncFinishedForTest() {
        scheduleBackgroundSyncs();
    }
    
    /**
     * Reads the stored retry time from preferences only when the cache is empty or was filled for
     * another request; a request with no stored value gets 0, which is always in the past.
     */
    private long getNextRetryTime(SyncRequest request) {
        // -1 means not loaded yet. The cached value is reused only for the request it was loaded
        // for.
        String key = getPreferenceKey("nextSyncRetryScheduledFor" + request.describe());
        if (nextRetryTime == -1L || !key.equals(nextRetryKey)) {
            SharedPreferences prefs = context.getSharedPreferences("SyncManager", 0);
            nextRetryTime = prefs.getLong(key, 0L);
            nextRetryKey = key;
        }
        return nextRetryTime;
    }

    /**
     * Updates the cache and the stored value together so later reads for this request agree.
     */
    private void setNextRetryTime(SyncRequest request, long ts) {
        nextRetryTime = ts;
        nextRetryKey = getPreferenceKey("nextSyncRetryScheduledFor" + request.describe());
        SharedPreferences prefs = context.getSharedPreferences("SyncManager", 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(nextRetryKey, ts);
        edit.commit();
    }

    /**
     * Keeps preference keys below 80 characters unchanged. Longer names become the hex of their
     * digest when messageDigest is set, otherwise the first 80 characters; for example, a
     * 100-character name is cut to 80.
     */
    private String getPreferenceKey(String name) {
        if (name.length() < 80) {
            return name;
        }

        if (messageDigest != null) {
            return com.evernote.codec.ByteCodec.toHex(messageDigest.digest(name.getBytes()));
        }

        return name.substring(0, 80);
    }

    private static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Arms one repeating RTC alarm per configured entry, with the interval given in minutes.
     * Example: an interval of 30 gives 30 * 60000 = 1800000 ms, first firing 1800000 ms from now
     * and then every 1800000 ms. FLAG_CANCEL_CURRENT replaces any earlier pending intent for the
     * same request description.
     */
    private void scheduleBackgroundSyncs() {
        List<SyncRequestInfo> syncRequests = syncConfig == null ? null : syncConfig.getNotebooks();
        if (syncRequests == null || syncRequests.size() == 0) {
            return;
        }
        for (SyncRequestInfo requestInfo : syncRequests) {
            int syncIntervalBijou = requestInfo.getSyncType();
            SyncRequest request = new SyncRequest(requestInfo.getLoginInfo(), requestInfo.getSyncServiceClass(),
                    requestInfo.getExtras());
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, SyncManagerBroadcastReceiver.class);
            intent.setAction("com.evernote.Food.BACKGROUND_SYNC");
            intent.setExtrasClassLoader(context.getClassLoader());
            intent.putExtras(request.toBundle());
            intent.setData(Uri.fromParts("", "", request.describe()));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // A -1 interval cancels this entry's alarm and moves on to the next entry.
            if (syncIntervalBijou == -1) {
                alarmManager.cancel(pendingIntent);
                continue;
            }
            long interval = minuteMillis * syncIntervalBijou;
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pendingIntent);
        }
    }
}
