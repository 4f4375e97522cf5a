/*
 * Mutable record of one entity's sync status: its USN, dirty flag, guid, index and hash. reset
 * keeps only the USN and dirty flag, setting the index to -1 and the guid and hash to null, while
 * set overwrites all five fields.
 */
package com.evernote.client.sync.engine;

public final class SyncEntityState {

    private int usn;
    private boolean dirty;
    private String guid;
    private int index;
    private byte[] hash;

    public SyncEntityState() {
        // A new instance therefore starts at USN 0, not dirty, with index -1.
        reset(0, false);
    }

    public final void reset(int usn, boolean dirty) {
        this.usn = usn;
        this.dirty = dirty;
        this.index = -1;
        this.hash = null;
        this.guid = null;
    }

    public final void set(int usn, boolean dirty, String guid, int index, byte[] hash) {
        this.usn = usn;
        this.dirty = dirty;
        this.guid = guid;
        this.index = index;
        this.hash = hash;
    }

    public final int getUsn() {
        return usn;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final String getGuid() {
        return guid;
    }

    public final int getIndex() {
        return index;
    }

    public final byte[] getHash() {
        return hash;
    }
}
