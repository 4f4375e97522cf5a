/*
 * Rounds array lengths up to sizes derived from powers of two; arraySizeFor works in four-byte
 * units.
 */
package com.evernote.sdk.util;

public final class MemoryPool
{
    private static Object[] emptyArray;
    private static Object[] pool;

    /**
     * Picks the first 2^i - 12 at or above n: n 40 skips 4 and 20 and gives 52, so
     * arraySizeFor(10) returns 13.
     */
    private static int roundToAllocSize(final int n) {
        int i = 4;
        int n2 = n;
        while (i < 32) {
            if (n <= (1 << i) - 12) {
                n2 = (1 << i) - 12;
                break;
            }
            ++i;
        }
        return n2;
    }

    public static int arraySizeFor(final int n) {
        return roundToAllocSize(n * 4) / 4;
    }

    static {
        MemoryPool.emptyArray = new Object[0];
        MemoryPool.pool = new Object[73];
    }
}
