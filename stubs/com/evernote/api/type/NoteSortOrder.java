/*
 * Stand-in for the remote note service's note sort order (a data type of the service's outside
 * client library), also the order of a published notebook.
 */
package com.evernote.api.type;

public enum NoteSortOrder {
    CREATED(1),
    UPDATED(2),
    RELEVANCE(3),
    UPDATE_SEQUENCE_NUMBER(4),
    TITLE(5);

    private final int value;

    NoteSortOrder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** @return the order with this value, or null for an unknown one. */
    public static NoteSortOrder findByValue(int value) {
        for (NoteSortOrder order : values()) {
            if (order.value == value) {
                return order;
            }
        }
        return null;
    }
}
