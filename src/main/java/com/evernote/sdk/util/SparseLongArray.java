/*
 * Maps long keys to objects through two parallel arrays whose first count slots stay sorted by
 * key, so get and put find keys by binary search. A value equal to the shared tombstone counts as
 * absent: get returns null for it, put may overwrite it, and compact squeezes such slots out while
 * needsCompaction is set. size and valueAt compact first, so positions refer only to live entries.
 */
package com.evernote.sdk.util;

public final class SparseLongArray
{
    private long[] keys;

    // marks a removed value
    private static final Object tombstone;

    private Object[] values;

    private boolean needsCompaction;

    private int count;

    static {
        tombstone = new Object();
    }

    /**
     * Starts with arraySizeFor(10) slots, which is 13 per array.
     */
    private SparseLongArray(final byte b) {
        this.needsCompaction = false;
        final int arraySizeFor = MemoryPool.arraySizeFor(10);
        this.keys = new long[arraySizeFor];
        this.values = new Object[arraySizeFor];
        this.count = 0;
    }

    public SparseLongArray() {
        this((byte)0);
    }

    public final Object get(final long n) {
        return this.findValue(n);
    }

    private Object findValue(final long n) {
        Object o = null;
        final int binarySearch = binarySearch(this.keys, this.count, n);
        // A negative result means the key is absent, so a missing key and a tombstoned one both
        // give null.
        if (binarySearch >= 0) {
            final Object o2 = this.values[binarySearch];
            o = o2;
            if (o2 == SparseLongArray.tombstone) {
                o = null;
            }
        }
        return o;
    }

    /**
     * Copies each non-tombstone pair down to the next free index n in one pass, keeping key order.
     * Keys [1,3,5] with values [a,tombstone,c] become [1,5] and [a,c], with count 2.
     */
    private void compact() {
        final int count = this.count;
        final long[] keys = this.keys;
        final Object[] values = this.values;
        int i = 0;
        int n = 0;
        while (i < count) {
            final Object o = values[i];
            int n2 = n;
            if (o != SparseLongArray.tombstone) {
                if (i != n) {
                    keys[n] = keys[i];
                    values[n] = o;
                }
                n2 = n + 1;
            }
            ++i;
            n = n2;
        }
        this.needsCompaction = false;
        this.count = n;
    }

    public final void put(final long n, final Object o) {
        final int binarySearch = binarySearch(this.keys, this.count, n);
        if (binarySearch >= 0) {
            this.values[binarySearch] = o;
        }
        else {
            // Recovers the insertion point: for keys [2,4], putting 3 gets a search result of -2,
            // which is index 1.
            final int n2 = ~binarySearch;
            // A tombstone at the insertion point can take the new key directly, because the key
            // still sorts between its neighbours.
            if (n2 < this.count && this.values[n2] == SparseLongArray.tombstone) {
                this.keys[n2] = n;
                this.values[n2] = o;
            }
            else {
                int n3 = n2;
                if (this.needsCompaction) {
                    n3 = n2;
                    // Compaction runs only when the arrays are full, and it moves entries, so the
                    // insertion point is searched again.
                    if (this.count >= this.keys.length) {
                        this.compact();
                        n3 = ~binarySearch(this.keys, this.count, n);
                    }
                }
                // Growing copies both arrays into larger ones. At count 13, arraySizeFor(14) gives
                // 29 slots.
                if (this.count >= this.keys.length) {
                    final int arraySizeFor = MemoryPool.arraySizeFor(this.count + 1);
                    final long[] keys = new long[arraySizeFor];
                    final Object[] values = new Object[arraySizeFor];
                    System.arraycopy(this.keys, 0, keys, 0, this.keys.length);
                    System.arraycopy(this.values, 0, values, 0, this.values.length);
                    this.keys = keys;
                    this.values = values;
                }
                // Shifts the entries from the insertion point one place right to open a slot.
                if (this.count - n3 != 0) {
                    System.arraycopy(this.keys, n3, this.keys, n3 + 1, this.count - n3);
                    System.arraycopy(this.values, n3, this.values, n3 + 1, this.count - n3);
                }
                this.keys[n3] = n;
                this.values[n3] = o;
                ++this.count;
            }
        }
    }

    public final int size() {
        if (this.needsCompaction) {
            this.compact();
        }
        return this.count;
    }

    /**
     * n indexes the sorted order and should be below size().
     */
    public final Object valueAt(final int n) {
        if (this.needsCompaction) {
            this.compact();
        }
        return this.values[n];
    }

    public final void clear() {
        final int count = this.count;
        final Object[] values = this.values;
        for (int i = 0; i < count; ++i) {
            values[i] = null;
        }
        this.count = 0;
        this.needsCompaction = false;
    }

    // returns the index of the key, or the bitwise complement of its insertion point
    private static int binarySearch(final long[] array, final int n, final long n2) {
        // Searches the half-open window from -1 to n, keeping array[i] below the key and array[j]
        // at or above it. For keys [2,4,6] and key 5 the loop ends with j at 2, and the method
        // returns -3.
        int i = 0 - 1;
        int j = n + 0;
        while (j - i > 1) {
            final int n3 = (j + i) / 2;
            if (array[n3] < n2) {
                i = n3;
            }
            else {
                j = n3;
            }
        }
        // If j reaches n, every stored key is smaller, so the insertion point is the end.
        if (j == (i = n + 0)) {
            i = ~i;
        }
        else if (array[j] != n2) {
            i = ~j;
        }
        else {
            i = j;
        }
        return i;
    }

}
