// Stands in for com.imaging.bitmap.util.MemoryBudget (an image helper library that can't be had):
// keeps count of the bytes reserved for bitmap work and refuses what would pass a quarter of the heap.
package com.imaging.bitmap.util;

public final class MemoryBudget {
    private static final long LIMIT = Runtime.getRuntime().maxMemory() / 4;
    private static long reserved;

    public static synchronized void reserve(int bytes) {
        if (reserved + bytes > LIMIT) {
            throw new IllegalStateException("bitmap memory budget exceeded");
        }
        reserved += bytes;
    }

    public static synchronized void release(int bytes) {
        reserved = Math.max(0, reserved - bytes);
    }
}
