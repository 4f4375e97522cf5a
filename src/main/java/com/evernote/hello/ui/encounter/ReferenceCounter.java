/*
 * Counts acquisitions per string key, so callers can tell the first acquire of a key and the
 * release that drops it.
 */
package com.evernote.hello.ui.encounter;

import java.util.HashMap;
import java.util.Map;

final class ReferenceCounter {
    final EncounterFragment fragment;
    private Map counts;

    public ReferenceCounter(EncounterFragment encounterFragment) {
        this.fragment = encounterFragment;
        counts = new HashMap();
    }

    /**
     * Returns true only when the key had no count yet, for example acquire("a") gives true and a
     * second acquire("a") gives false with a count of 2.
     */
    public final boolean acquire(String key) {
        boolean first = true;
        if (counts.containsKey(key)) {
            counts.put(key, Integer.valueOf(1 + ((Integer) counts.get(key)).intValue()));
            first = false;
        } else {
            counts.put(key, Integer.valueOf(1));
        }
        return first;
    }

    /**
     * Returns false only when a count above 1 is decremented. With a count of 2, the first release
     * gives false and leaves 1; the next gives true and removes the key. Releasing an absent key
     * also gives true.
     */
    public final boolean release(String key) {
        boolean released = true;
        Integer count = (Integer) counts.get(key);
        if (count != null) {
            if (count.intValue() != 0) {
                if (count.intValue() > 1) {
                    counts.put(key, Integer.valueOf(-1 + count.intValue()));
                    released = false;
                } else {
                    counts.remove(key);
                }
            }
        }
        return released;
    }

    /**
     * Forgets every key, so the next acquire of any key reports true again.
     */
    public final void clear() {
        counts.clear();
    }
}
