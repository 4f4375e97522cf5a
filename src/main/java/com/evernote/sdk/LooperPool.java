/*
 * Lazily creates and caches background HandlerThread loopers: one shared default and one per
 * integer index, each thread named after the class plus the index. Both getters are synchronized
 * on the class, so concurrent first calls for one slot start one thread.
 */
package com.evernote.sdk;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;

public class LooperPool {

    private static Looper looper = null;
    private static HashMap numberedLoopers = new HashMap();

    public static synchronized Looper getLooper()
    {
        if (looper == null) {
            HandlerThread handlerThread = new HandlerThread(LooperPool.class.getName());
            handlerThread.start();
            looper = handlerThread.getLooper();
        }
        return looper;
    }

    public static synchronized Looper getNumberedLooper(Integer index)
    {
        Looper value = (Looper)numberedLoopers.get(index);
        if (value == null) {
            HandlerThread handlerThread = new HandlerThread(LooperPool.class.getName() + "-n" + index);
            handlerThread.start();
            value = handlerThread.getLooper();
            numberedLoopers.put(index, value);
        }
        return value;
    }
}
