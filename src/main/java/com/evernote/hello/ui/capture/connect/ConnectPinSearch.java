package com.evernote.hello.ui.capture.connect;

import android.os.AsyncTask;
import android.os.Handler;

public class ConnectPinSearch {
    
    static final String TAG = ConnectPinSearch.class.getSimpleName();
    
    static AsyncTask currentTask = null;
    static float progress = 0f;
    static float threshold = 0f;

    // resets the progress
    static float resetProgress() {
        // Shared static state: this resets progress for every caller.
        progress = 0f;
        return 0f;
    }

    // clears the current task
    static AsyncTask clearCurrentTask() {
        // Clearing the task lets the next startPinLookup begin a new lookup.
        currentTask = null;
        return null;
    }
    
    /**
     * Starts an async task to look up the pin unless one is still running
     * 
     * @param pin the pin code to search for
     * @param handler a handler for reporting results
     */
    public static void startPinLookup(final ConnectPin pin, final Handler handler) {
        // Only one lookup runs at a time; a call made while one is pending or running is dropped,
        // not queued.
        if (currentTask == null || (currentTask.getStatus() == AsyncTask.Status.FINISHED)) {
            currentTask = new PlayPinTonesTask(handler, 4002, pin);
            currentTask.execute(new ConnectPin[]{pin});
        }
    }
}
