/*
 * Collects name and time pairs and turns them into picker items. Null names are skipped.
 * buildItems makes one new PickerItem per stored entry, in insertion order, with the time as both
 * display time and timestamp, type 1 and the name as its only tag.
 */
package com.evernote.sdk.util;

import java.util.ArrayList;
import java.util.List;

final class ItemCollector {
    final EventsPicker picker;

    public ItemCollector(final EventsPicker picker) {
        this.picker = picker;
        this.entries = new ArrayList();
    }

    public final void addEntry(final String name, final long time) {
        // A null name is dropped silently, so buildItems never adds a null tag.
        if (name != null) {
            final PendingEntry pendingEntry = new PendingEntry(this, (byte) 0);
            pendingEntry.name = name;
            pendingEntry.time = time;
            this.entries.add(pendingEntry);
        }
        return;
    }

    private List entries;

    public final List buildItems() {
        final ArrayList list = new ArrayList();
        // Entries are not cleared here, so each call builds a fresh set of items from the same
        // entries.
        for (final PendingEntry pendingEntry : (List<PendingEntry>) this.entries) {
            // setDisplayTime reads the picker's context, so the picker given to the constructor
            // must not be null.
            final PickerItem item = new PickerItem(this.picker);
            item.setDisplayTime(pendingEntry.time);
            item.setTimestamp(pendingEntry.time);
            item.setType(1);
            item.addTag(pendingEntry.name);
            list.add((Object) item);
        }
        return list;
    }

}
