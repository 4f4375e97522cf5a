/*
 * Turns each SyncReporter callback into an event object sent to registered listeners, after first
 * running the base implementation. getInstance lazily creates one shared watcher and installs it
 * in SyncService unless another reporter subclass is already there. syncStarted resets login and
 * failure; uploadItemFinished, contentUploadFinished and downloadFinished each overwrite failure,
 * so the last of them decides whether syncFinished takes the failed path. reportError, syncFailed
 * and the successful syncFinished path all end in finishSync, which drops the current keyed set,
 * informs SyncManager, turns the throwable into a notification through handleThrowable and clears
 * login.
 */
package com.evernote.client.sync.api;

import android.util.Log;

import com.evernote.api.type.ErrorCode;
import com.evernote.api.type.SyncChunk;
import com.evernote.api.type.SyncState;
import com.evernote.api.type.UserException;
import com.evernote.client.dao2.AccountStore;
import com.evernote.codec.ByteCodec;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.engine.SyncReporter;
import com.evernote.client.sync.service.SyncService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SyncProgressWatcher extends SyncReporter {

    /**
     * Volatile so the unlocked first null check in getInstance cannot see a reference to a partly
     * constructed watcher.
     */
    private static volatile SyncProgressWatcher instance;
    private static final Object instanceLock = new Object();

    /**
     * Set by syncStarted and reused by syncFinished's failed path instead of that call's argument;
     * finishSync sets it back to null.
     */
    protected LoginInfo login;
    boolean failed;
    /**
     * Holds the throwable from the latest uploadItemFinished, contentUploadFinished or
     * downloadFinished call, null included, so a later success erases an earlier error;
     * handleThrowable overwrites it with the finishing throwable.
     */
    protected Throwable failure;
    /**
     * Guarded by locking on the set itself in addListener and copyListeners, not by listenersLock.
     */
    private final Set listeners = new HashSet();
    private final Object listenersLock = new Object();
    private Set pendingGroupA = new HashSet();
    private Set pendingGroupB = new HashSet();
    private Set pendingGroupC = new HashSet();
    /**
     * Maps a sync key to its set; putKeyedSet writes without locking, and finishSync removes the
     * entry for the current sync key.
     */
    private Map keyedSets = new HashMap();

    public final void putKeyedSet(String key, Set set) {
        keyedSets.put(key, set);
    }

    /**
     * Because listeners is a HashSet, adding the same listener twice keeps one entry, so it still
     * receives one onEvent per dispatch.
     */
    public final void addListener(SyncEventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    // --- singleton management ---

    public static SyncProgressWatcher getInstance() {
        // Double-checked locking: the outer check skips the lock once the watcher exists, and the
        // inner check stops two threads that both saw null from creating two watchers.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new SyncProgressWatcher();
                }
            }
        }
        // Registers itself with the service unless only the base reporter is installed there
        SyncReporter reporter = SyncService.getSyncState();
        // Replaces only a missing reporter or one whose class is exactly SyncReporter; an
        // installed SyncProgressWatcher falls through both branches and is left as is, while any
        // other subclass makes this call throw even though the instance has already been created.
        if (reporter == null || reporter.getClass().equals(SyncReporter.class)) {
            SyncService.setSyncState(instance);
        } else if (!(reporter instanceof SyncProgressWatcher)) {
            throw new IllegalStateException("Should only use SyncProgressWatcher to listen to sync events");
        }
        return instance;
    }
    // --- utils ---

    private void clearPending() {
        synchronized (listenersLock) {
            pendingGroupA.clear();
            pendingGroupB.clear();
            pendingGroupC.clear();
        }
    }

    /**
     * Copies under the same lock addListener uses, so dispatch iterates the copy and a listener
     * registered during an onEvent call does not alter the list being walked.
     */
    private List copyListeners() {
        List snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList();
            snapshot.addAll(listeners);
        }
        return snapshot;
    }

    /**
     * Never returns null: a null sync key or a key with no stored set yields a fresh empty
     * HashSet, which is not put into keyedSets.
     */
    private Set getCurrentKeyedSet() {
        String key = getCurrentSyncKey();
        Set set;
        if (key == null) {
            set = null;
        } else {
            set = (Set)keyedSets.get(key);
        }
        if (set == null) {
            set = new HashSet();
        }
        return set;
    }

    /**
     * Calls onEvent once on each listener in the snapshot. With no listeners registered, nothing
     * runs.
     */
    private void dispatchEvent(SyncEventListener listener) {
        List snapshot = copyListeners();
        Set set = getCurrentKeyedSet();
        Iterator iterator = snapshot.iterator();
        while (iterator.hasNext()) {
            ((SyncEventListener) iterator.next()).onEvent();
        }
    }

    @Override
    public final void syncRequested() {
        super.syncRequested();
        dispatchEvent(new SyncStartedEvent(this));
    }

    @Override
    public final void reportError(LoginInfo loginInfo, Throwable throwable) {
        super.reportError(loginInfo, throwable);
        dispatchEvent(new AuthErrorEvent(this, loginInfo, throwable));
        finishSync(loginInfo, throwable);
    }

    public final void drainListeners() {
        Iterator iterator = copyListeners().iterator();
        while (iterator.hasNext())
        {
            iterator.next();
        }
    }

    @Override
    public final void syncStarted(LoginInfo loginInfo) {
        super.syncStarted(loginInfo);
        // Resetting failure here means an error recorded in a previous sync cannot route this
        // sync's syncFinished to syncFailed.
        login = loginInfo;
        failed = false;
        failure = null;
        dispatchEvent(new LoginEvent(this, loginInfo));
    }

    @Override
    public final void syncFinished(LoginInfo loginInfo) {
        super.syncFinished(loginInfo);
        // Only failures recorded by uploadItemFinished, contentUploadFinished or downloadFinished take this
        // branch. The failed flag set by metadataDownloadFinished does not. The failed path uses the login
        // stored at start, not the argument.
        if (failure != null) {
            syncFailed(login, failure);
        } else {
            clearPending();
            dispatchEvent(new SyncNotStartedEvent(this, loginInfo));
            // Success path: finishSync gets a null throwable, so handleThrowable sets failure to
            // null and dispatches no notification.
            finishSync(loginInfo, null);
        }
    }

    private void finishSync(LoginInfo loginInfo, Throwable throwable) {
        keyedSets.remove(getCurrentSyncKey());
        SyncManager syncManager = SyncManager.getInstance();
        getCurrentSyncKey();
        // SyncManager is told of completion before handleFailure runs, so it sees the throwable
        // before any token clearing or notification event.
        syncManager.onSyncCompleted(throwable);
        handleFailure(loginInfo, throwable);
        // Cleared last, after handleFailure has used its own loginInfo argument, so login stays
        // null until the next syncStarted.
        login = null;
    }

    @Override
    public final void syncFailed(LoginInfo loginInfo, Throwable throwable) {
        super.syncFailed(loginInfo, throwable);
        clearPending();
        dispatchEvent(new SyncFailedEvent(this, loginInfo, throwable));
        finishSync(loginInfo, throwable);
    }

    @Override
    public final void serverSyncState(SyncState entity, boolean fullSyncRequired) {
        super.serverSyncState(entity, fullSyncRequired);
        dispatchEvent(new BooleanEvent(this, entity, fullSyncRequired));
    }

    @Override
    public final void entityTypeStarted(String name) {
        super.entityTypeStarted(name);
        dispatchEvent(new StartStringEvent(this, name));
    }

    @Override
    public final void entityStarted(String name, int count) {
        super.entityStarted(name, count);
        dispatchEvent(new IntEvent(this, name, count));
    }

    @Override
    public final void entityUpdated(String name) {
        super.entityUpdated(name);
        dispatchEvent(new RemovedEvent(this, name));
    }

    @Override
    public final void entityTypeFinished(String name) {
        super.entityTypeFinished(name);
        dispatchEvent(new ClearStringEvent(this, name));
    }

    @Override
    public final void uploadItemStarted(String first, String second) {
        super.uploadItemStarted(first, second);
        dispatchEvent(new PutPairEvent(this, first, second));
    }

    @Override
    public final void entityRenamed(String first, String second) {
        super.entityRenamed(first, second);
        dispatchEvent(new RemovePairEvent(this, first, second));
    }

    @Override
    public final void entityMerged(String first, String second) {
        super.entityMerged(first, second);
        dispatchEvent(new UpdatePairEvent(this, first, second));
    }

    @Override
    public final void contentChecked(String name, boolean removed) {
        super.contentChecked(name, removed);
        dispatchEvent(new BooleanSettingEvent(this, name, removed));
    }

    @Override
    public final void downloadStarted(String name) {
        super.downloadStarted(name);
        dispatchEvent(new StringRemovedEvent(this, name));
    }

    @Override
    public final void entityConflict(String name) {
        super.entityConflict(name);
        dispatchEvent(new StringDirtyEvent(this, name));
    }

    @Override
    public final void metadataDownloadStarted(int usn, boolean fullSync) {
        super.metadataDownloadStarted(usn, fullSync);
        dispatchEvent(new IntBooleanEvent(this, usn, fullSync));
    }

    @Override
    public final void metadataDownloadFinished(Throwable throwable) {
        super.metadataDownloadFinished(throwable);
        dispatchEvent(new ErrorEvent(this, throwable));
        // Set after ErrorEvent is dispatched, and whether or not the throwable is null.
        failed = true;
    }

    @Override
    public final void thumbnailsFinished() {
        super.thumbnailsFinished();
        dispatchEvent(new SyncFinishedEvent(this));
    }

    /**
     * Overridden with an empty body: the base implementation is not called and no event is
     * dispatched.
     */
    @Override
    public final void thumbnailFinished() {
    }

    @Override
    public final void chunkReceived(SyncChunk result) {
        super.chunkReceived(result);
        dispatchEvent(new ResultEvent(this, result));
    }

    @Override
    public final void contentDownloadStarted(String name) {
        super.contentDownloadStarted(name);
        dispatchEvent(new FirstStringEvent(this, name));
    }

    @Override
    public final void contentDownloadFinished(String name) {
        super.contentDownloadFinished(name);
        dispatchEvent(new SecondStringEvent(this, name));
    }

    @Override
    public final void entityNameConflict(String first, String second) {
        super.entityNameConflict(first, second);
        dispatchEvent(new PairChangedEvent(this, first, second));
    }

    @Override
    public final void contentUploadStarted(byte bytes[]) {
        super.contentUploadStarted(bytes);
        // Listeners receive only the string returned by ByteCodec.toHex, never the raw
        // array.
        String encoded = ByteCodec.toHex(bytes);
        dispatchEvent(new BytesEvent(this, encoded));
    }

    @Override
    public final void uploadItemFinished(String name, Throwable throwable) {
        super.uploadItemFinished(name, throwable);
        // Recorded before dispatch. Until the next account start, it routes syncFinished
        // to syncFailed.
        failure = throwable;
        dispatchEvent(new StringErrorEvent(this, name, throwable));
    }

    @Override
    public final void contentUploadFinished(byte bytes[], Throwable throwable) {
        super.contentUploadFinished(bytes, throwable);
        // Overwrites failure exactly as uploadItemFinished does, so a null throwable here clears
        // an earlier recorded error.
        failure = throwable;
        // Listeners get the ByteCodec.toHex string, matching what contentUploadStarted sends for
        // its bytes.
        String encoded = ByteCodec.toHex(bytes);
        dispatchEvent(new BytesErrorEvent(this, encoded, throwable));
    }

    @Override
    public final void uploadStarted(String name) {
        super.uploadStarted(name);
        dispatchEvent(new DeleteStringEvent(this, name));
    }

    @Override
    public final void uploadFinished(String name) {
        super.uploadFinished(name);
        dispatchEvent(new ExpireStringEvent(this, name));
    }

    @Override
    public final void entityCreated(String name) {
        super.entityCreated(name);
        dispatchEvent(new FlagStringEvent(this, name));
    }

    @Override
    public final void downloadFinished(String name, Throwable throwable) {
        super.downloadFinished(name, throwable);
        // A third writer of failure; whichever of the three recording callbacks ran last decides
        // syncFinished's branch.
        failure = throwable;
        dispatchEvent(new NamedErrorEvent(this, name, throwable));
    }

    // --- private helpers ---

    private void handleFailure(LoginInfo loginInfo, Throwable throwable) {
        handleThrowable(throwable, loginInfo);
    }

    // Routes a sync failure to the matching notification; rejected credentials clear the stored token
    private void handleThrowable(Throwable throwable, LoginInfo loginInfo) {
        // Recorded even when null, so a successful finish leaves failure null.
        failure = throwable;
        // UserException codes are matched in order; a code or parameter not handled below falls
        // through to notifyAuthError at the end.
        if (throwable instanceof UserException) {
            UserException userException = (UserException)throwable;
            ErrorCode type = userException.getErrorCode();
            if (type == ErrorCode.QUOTA_REACHED) {
                notifyQuotaReached();
                return;
            }
            if (type == ErrorCode.INVALID_AUTH) {
                clearAuthToken(loginInfo);
                return;
            }
            if (type == ErrorCode.AUTH_EXPIRED) {
                // The match is case-sensitive here, so AUTH_EXPIRED with parameter PASSWORD
                // matches neither string and ends in notifyAuthError, whereas DATA_REQUIRED below
                // compares ignoring case and would clear the token for PASSWORD.
                if ("password".equals(userException.getParameter())) {
                    notifyPasswordRequired(loginInfo, userException.getParameter());
                    return;
                }
                if ("authenticationToken".equals(userException.getParameter())) {
                    clearAuthToken(loginInfo);
                    return;
                }
            } else if (type == ErrorCode.PERMISSION_DENIED && "authenticationToken".equals(userException.getParameter())) {
                clearAuthToken(loginInfo);
                return;
            } else if (type == ErrorCode.DATA_REQUIRED && "password".equalsIgnoreCase(userException.getParameter())) {
                clearAuthToken(loginInfo);
                return;
            }
        } else if (throwable instanceof com.evernote.thrift.transport.TTransportException) {
            notifyServiceError();
            return;
        }
        // A null throwable, as on a successful finish, dispatches nothing.
        if (throwable != null) {
            notifyAuthError(loginInfo, throwable);
        }
    }

    private void clearAuthToken(LoginInfo loginInfo) {
        // Sets the password to an empty string and expiration to 0 on the passed object before
        // persisting it through AccountStore.
        loginInfo.setPassword("");
        loginInfo.setExpiration(Long.valueOf(0L));
        try {
            AccountStore.getInstance().updateAccount(loginInfo);
        } catch (Exception e) {
            // A failed update is logged and swallowed, so LoginClearedEvent is still dispatched
            // and finishSync continues.
            Log.e("SyncProgressWatcher", "Error removing auth token from login info", e);
        }
        dispatchEvent(new LoginClearedEvent(this, loginInfo));
    }

    private void notifyPasswordRequired(LoginInfo loginInfo, String parameter) {
        // Only reached from the AUTH_EXPIRED branch, where parameter always equals password.
        dispatchEvent(new PasswordEvent(this, loginInfo, parameter));
    }

    private void notifyAuthError(LoginInfo loginInfo, Throwable throwable) {
        dispatchEvent(new ErrorWithLoginEvent(this, loginInfo, throwable));
    }

    private void notifyQuotaReached() {
        dispatchEvent(new QuotaEvent(this));
    }

    private void notifyServiceError() {
        dispatchEvent(new ServiceErrorEvent(this));
    }
}
