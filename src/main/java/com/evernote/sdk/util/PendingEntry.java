/*
 * A mutable name and time pair that ItemCollector stores and later turns into a PickerItem.
 */
package com.evernote.sdk.util;

final class PendingEntry {
    long time;

    private PendingEntry(final ItemCollector owner) {
        this.owner = owner;
    }

    PendingEntry(final ItemCollector owner, final byte b) {
        this(owner);
    }

    private final ItemCollector owner;

    String name;
}
