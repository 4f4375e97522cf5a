package com.evernote.sdk;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * Provides a single shared Looper running on its own HandlerThread.
 */
public class LooperHolder
{
    private static Looper looper = null;

    /**
     * Creates the Looper on first use.
     *
     * @return Looper
     */
    public static synchronized Looper getLooper()
    {
        // The synchronized lazy start keeps this to one thread. getLooper waits until that
        // thread's Looper is ready.
        if (null == looper) {
            HandlerThread handlerThread = new HandlerThread(LooperHolder.class.getName());
            handlerThread.start();
            looper = handlerThread.getLooper();
        }
        return looper;
    }
}
