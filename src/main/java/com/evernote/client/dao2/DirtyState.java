package com.evernote.client.dao2;

/**
 * The states for the DIRTY flag.
 */
public enum DirtyState {
    /**
     * It is safe to consider the row in sync with the server.
     */
    CLEAN(0),

    /**
     * The row has been changed.
     */
    DIRTY(1),

    /**
     * The row is being uploaded right now; after a successful upload it becomes CLEAN.
     */
    CLEANING(2);

    /**
     * The integer stored in the dirty column. fromValue must be kept in step when a state is
     * added.
     */
    private int value;

    private DirtyState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Inverse of getValue. Any value other than 0, 1 or 2 throws IllegalArgumentException.
     */
    public static DirtyState fromValue(int value) {
        switch (value) {
        case 0:
            return CLEAN;

        case 1:
            return DIRTY;

        case 2:
            return CLEANING;
        }

        throw new IllegalArgumentException("Unknown/bad DB value: " + value);
    }
}
