package com.evernote.sdk.encounter;

import android.net.Uri;

import com.evernote.hello.PeopleApp;

import java.util.concurrent.Executor;

public class EncounterFetcher {

    public static final String TAG = EncounterFetcher.class.getSimpleName();

    private static Uri cachedUri = null;

    /**
     * Loads the list for the given encounter on the app executor and reports the result to the
     * listener. Does nothing when no listener is given.
     */
    public static void fetchEncounters(long encounterId, boolean forceRefresh,
            EncounterListener listener) {
        // The listener is called later on an executor thread, not the caller's thread. With a null
        // listener nothing is queued and the service is never called.
        if (listener != null) {
            Executor executor = PeopleApp.getExecutor();
            Runnable task = new FetchEncountersTask(encounterId, forceRefresh, listener);
            executor.execute(task);
        }
    }

}
