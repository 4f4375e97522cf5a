package com.evernote.hello.ui.encounter;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts acquisitions per key; a key is removed from the map once its count would reach zero.
 */
final class ReferenceCounter {
    final EncounterFragment fragment;
    private Map counts;

    public ReferenceCounter(EncounterFragment encounterFragment) {
        this.fragment = encounterFragment;
        counts = new HashMap();
    }

    /**
     * Returns true only for the first acquire of a key; for example, acquiring twice gives true,
     * then false.
     */
    public final boolean acquire(String s) {
        boolean flag = true;
        if (counts.containsKey(s)) {
            counts.put(s, Integer.valueOf(1 + ((Integer) counts.get(s)).intValue()));
            flag = false;
        } else {
            counts.put(s, Integer.valueOf(1));
        }
        return flag;
    }

    /**
     * Returns false while other holders remain, and true when the last one goes or the key was
     * never held; after two acquires, releases give false, then true.
     */
    public final boolean release(String s) {
        boolean flag = true;
        Integer integer = (Integer) counts.get(s);
        if (integer != null) {
            if (integer.intValue() != 0) {
                if (integer.intValue() > 1) {
                    counts.put(s, Integer.valueOf(-1 + integer.intValue()));
                    flag = false;
                } else {
                    counts.remove(s);
                }
            }
        }
        return flag;
    }

    public final void clear() {
        counts.clear();
    }
}
