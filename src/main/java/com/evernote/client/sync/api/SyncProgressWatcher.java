package com.evernote.client.sync.api;

import android.util.Log;

import com.evernote.a.b.dw;
import com.evernote.a.b.ea;
import com.evernote.client.dao2.AccountManager2;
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

/**
 * Turns each sync callback into an event object, always after the base SyncReporter has handled
 * it. Between an account's start and finish it keeps the current login and the last recorded
 * failure.
 */
public final class SyncProgressWatcher extends SyncReporter {

    /**
     * Created under instanceLock, so concurrent first calls get a single instance.
     */
    private static SyncProgressWatcher instance;
    private static final Object instanceLock = new Object();

    protected LoginInfo login;
    boolean failed;
    protected Throwable failure;
    private final Set listeners = new HashSet();
    private final Object listenersLock = new Object();
    private Set pendingGroupA = new HashSet();
    private Set pendingGroupB = new HashSet();
    private Set pendingGroupC = new HashSet();
    private Map keyedSets = new HashMap();

    public final void putKeyedSet(String key, Set set) {
        keyedSets.put(key, set);
    }

    // --- singleton management ---

    public static SyncProgressWatcher getInstance() {
        // The registration check below runs on every call, not only the first. A reporter
        // installed later is replaced or rejected on the next call.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new SyncProgressWatcher();
                }
            }
        }
        // Registers itself with the service unless only the base reporter is installed there
        SyncReporter reporter = SyncService.getSyncState();
        if (reporter == null || reporter.getClass().equals(SyncReporter.class)) {
            SyncService.setSyncState(instance);
        } else if (!(reporter instanceof SyncProgressWatcher)) {
            // An installed SyncReporter subclass other than this one makes every getInstance call
            // throw, even once the instance exists.
            throw new IllegalStateException("Should only use SyncProgressWatcher to listen to sync events");
        }
        return instance;
    }
    // --- utils ---

    private void clearPending() {
        // Empties all three pending sets in one step under listenersLock.
        synchronized (listenersLock) {
            pendingGroupA.clear();
            pendingGroupB.clear();
            pendingGroupC.clear();
        }
    }

    /**
     * Dispatch iterates this snapshot. Listeners added or removed during a pass do not affect it,
     * and iterating cannot throw ConcurrentModificationException.
     */
    private List copyListeners() {
        List list;
        synchronized (listeners) {
            list = new ArrayList();
            list.addAll(listeners);
        }
        return list;
    }

    /**
     * A null sync key or a missing entry yields a fresh empty set. That set is never stored in
     * keyedSets.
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
     * Calls the event's onEvent once per listener in the snapshot. With no listeners registered,
     * the event never runs.
     */
    private void dispatchEvent(SyncEventListener listener) {
        List list = copyListeners();
        Set set = getCurrentKeyedSet();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            listener.onEvent();
        }
    }

    @Override
    public final void onSyncStarted() {
        // super runs first so the base reporter's state is updated before listeners hear of the
        // event.
        super.onSyncStarted();
        dispatchEvent(new SyncStartedEvent(this));
    }

    @Override
    public final void onAccountSyncError(LoginInfo loginInfo, Throwable throwable) {
        super.onAccountSyncError(loginInfo, throwable);
        dispatchEvent(new AuthErrorEvent(this, loginInfo, throwable));
        // The auth error event goes out before finishSync drops the keyed set, tells SyncManager
        // and clears login.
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
    public final void onAccountSyncStarted(LoginInfo loginInfo) {
        super.onAccountSyncStarted(loginInfo);
        // Resets per-account state. Without this, a failure left over from the previous account
        // would send this account's finish down the failed path.
        login = loginInfo;
        failed = false;
        failure = null;
        dispatchEvent(new LoginEvent(this, loginInfo));
    }

    @Override
    public final void onAccountSyncFinished(LoginInfo loginInfo) {
        super.onAccountSyncFinished(loginInfo);
        // Only failures recorded by onItemError, onBinaryItemError or onNamedError take this
        // branch. The failed flag set by onSyncError does not. The failed path uses the login
        // stored at start, not the argument.
        if (failure != null) {
            onAccountSyncFailed(login, failure);
        } else {
            clearPending();
            dispatchEvent(new SyncNotStartedEvent(this, loginInfo));
            finishSync(loginInfo, null);
        }
    }

    private void finishSync(LoginInfo loginInfo, Throwable throwable) {
        // HashMap accepts a null key here, so a null sync key removes nothing and does not throw.
        keyedSets.remove(getCurrentSyncKey());
        SyncManager syncManager = SyncManager.getInstance();
        getCurrentSyncKey();
        syncManager.onSyncCompleted(throwable);
        // Runs after SyncManager is notified. With a null throwable it only resets failure to null
        // and dispatches nothing.
        handleFailure(loginInfo, throwable);
        // login is cleared last, after every handler that might use it has run.
        login = null;
    }

    @Override
    public final void onAccountSyncFailed(LoginInfo loginInfo, Throwable throwable) {
        super.onAccountSyncFailed(loginInfo, throwable);
        clearPending();
        dispatchEvent(new SyncFailedEvent(this, loginInfo, throwable));
        finishSync(loginInfo, throwable);
    }

    @Override
    public final void onEntityProcessed(ea entity, boolean flag) {
        super.onEntityProcessed(entity, flag);
        dispatchEvent(new BooleanEvent(this, entity, flag));
    }

    @Override
    public final void onItemStarted(String name) {
        super.onItemStarted(name);
        dispatchEvent(new StartStringEvent(this, name));
    }

    @Override
    public final void onItemCount(String name, int count) {
        super.onItemCount(name, count);
        dispatchEvent(new IntEvent(this, name, count));
    }

    @Override
    public final void onItemRemoved(String name) {
        super.onItemRemoved(name);
        dispatchEvent(new RemovedEvent(this, name));
    }

    @Override
    public final void onItemCleared(String name) {
        super.onItemCleared(name);
        dispatchEvent(new ClearStringEvent(this, name));
    }

    @Override
    public final void onPairPut(String first, String second) {
        super.onPairPut(first, second);
        dispatchEvent(new PutPairEvent(this, first, second));
    }

    @Override
    public final void onPairRemoved(String first, String second) {
        super.onPairRemoved(first, second);
        dispatchEvent(new RemovePairEvent(this, first, second));
    }

    @Override
    public final void onPairUpdated(String first, String second) {
        super.onPairUpdated(first, second);
        dispatchEvent(new UpdatePairEvent(this, first, second));
    }

    @Override
    public final void onSettingChanged(String name, boolean flag) {
        super.onSettingChanged(name, flag);
        dispatchEvent(new BooleanSettingEvent(this, name, flag));
    }

    @Override
    public final void onEntryRemoved(String name) {
        super.onEntryRemoved(name);
        dispatchEvent(new StringRemovedEvent(this, name));
    }

    @Override
    public final void onEntryDirty(String name) {
        super.onEntryDirty(name);
        dispatchEvent(new StringDirtyEvent(this, name));
    }

    @Override
    public final void onProgress(int count, boolean flag) {
        super.onProgress(count, flag);
        dispatchEvent(new IntBooleanEvent(this, count, flag));
    }

    @Override
    public final void onSyncError(Throwable throwable) {
        super.onSyncError(throwable);
        dispatchEvent(new ErrorEvent(this, throwable));
        // Set after dispatch, so ErrorEvent reads failed as it was before this error.
        failed = true;
    }

    @Override
    public final void onSyncFinished() {
        super.onSyncFinished();
        dispatchEvent(new SyncFinishedEvent(this));
    }

    @Override
    public final void onSyncCheckpoint() {
    }

    @Override
    public final void onSyncResult(dw result) {
        super.onSyncResult(result);
        dispatchEvent(new ResultEvent(this, result));
    }

    @Override
    public final void onFirstEntry(String name) {
        super.onFirstEntry(name);
        dispatchEvent(new FirstStringEvent(this, name));
    }

    @Override
    public final void onSecondEntry(String name) {
        super.onSecondEntry(name);
        dispatchEvent(new SecondStringEvent(this, name));
    }

    @Override
    public final void onPairChanged(String first, String second) {
        super.onPairChanged(first, second);
        dispatchEvent(new PairChangedEvent(this, first, second));
    }

    @Override
    public final void onBinaryItem(byte bytes[]) {
        super.onBinaryItem(bytes);
        // Listeners receive only the string returned by com.evernote.a.e.a_2.a, never the raw
        // array.
        String encoded = com.evernote.a.e.a_2.a(bytes);
        dispatchEvent(new BytesEvent(this, encoded));
    }

    @Override
    public final void onItemError(String name, Throwable throwable) {
        super.onItemError(name, throwable);
        // Recorded before dispatch. Until the next account start, it routes onAccountSyncFinished
        // to onAccountSyncFailed.
        failure = throwable;
        dispatchEvent(new StringErrorEvent(this, name, throwable));
    }

    @Override
    public final void onBinaryItemError(byte bytes[], Throwable throwable) {
        super.onBinaryItemError(bytes, throwable);
        failure = throwable;
        String encoded = com.evernote.a.e.a_2.a(bytes);
        dispatchEvent(new BytesErrorEvent(this, encoded, throwable));
    }

    @Override
    public final void onItemDeleted(String name) {
        super.onItemDeleted(name);
        dispatchEvent(new DeleteStringEvent(this, name));
    }

    @Override
    public final void onItemExpired(String name) {
        super.onItemExpired(name);
        dispatchEvent(new ExpireStringEvent(this, name));
    }

    @Override
    public final void onItemFlagged(String name) {
        super.onItemFlagged(name);
        dispatchEvent(new FlagStringEvent(this, name));
    }

    @Override
    public final void onNamedError(String name, Throwable throwable) {
        super.onNamedError(name, throwable);
        failure = throwable;
        dispatchEvent(new NamedErrorEvent(this, name, throwable));
    }

    // --- private helpers ---

    private void handleFailure(LoginInfo loginInfo, Throwable throwable) {
        handleThrowable(throwable, loginInfo);
    }

    // Routes a sync failure to the matching notification; rejected credentials clear the stored token
    private void handleThrowable(Throwable throwable, LoginInfo loginInfo) {
        // Overwritten on every call, including with null after a successful finish.
        failure = throwable;
        if (throwable instanceof com.evernote.a.a.f) {
            com.evernote.a.a.f userException = (com.evernote.a.a.f)throwable;
            com.evernote.a.a.a_2 type = userException.a();
            if (type == com.evernote.a.a.a_2.QUOTA_REACHED) {
                notifyQuotaReached();
                return;
            }
            if (type == com.evernote.a.a.a_2.INVALID_AUTH) {
                clearAuthToken(loginInfo);
                return;
            }
            if (type == com.evernote.a.a.a_2.AUTH_EXPIRED) {
                // An AUTH_EXPIRED parameter other than these two falls through to notifyAuthError.
                // Only the DATA_REQUIRED check below compares "password" case-insensitively.
                if ("password".equals(userException.b())) {
                    notifyPasswordRequired(loginInfo, userException.b());
                    return;
                }
                if ("authenticationToken".equals(userException.b())) {
                    clearAuthToken(loginInfo);
                    return;
                }
            } else if (type == com.evernote.a.a.a_2.PERMISSION_DENIED && "authenticationToken".equals(userException.b())) {
                clearAuthToken(loginInfo);
                return;
            } else if (type == com.evernote.a.a.a_2.DATA_REQUIRED && "password".equalsIgnoreCase(userException.b())) {
                clearAuthToken(loginInfo);
                return;
            }
        } else if (throwable instanceof b.a.a.a.a_2) {
            notifyServiceError();
            return;
        }
        // Covers any user-exception type not matched above as well as other throwables. A null
        // throwable dispatches nothing.
        if (throwable != null) {
            notifyAuthError(loginInfo, throwable);
        }
    }

    /**
     * Blanks the password, sets expiration to 0 and persists the login. A failed update is only
     * logged, and LoginClearedEvent is still sent.
     */
    private void clearAuthToken(LoginInfo loginInfo) {
        loginInfo.setPassword("");
        loginInfo.setExpiration(Long.valueOf(0L));
        try {
            AccountManager2.getInstance().updateAccount(loginInfo);
        } catch (Exception exception) {
            Log.e("SyncProgressWatcher", "Error removing auth token from login info", exception);
        }
        dispatchEvent(new LoginClearedEvent(this, loginInfo));
    }

    private void notifyPasswordRequired(LoginInfo loginInfo, String parameter) {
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
