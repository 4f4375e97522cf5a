// Stands in for the remote note service's privilege level of a user.
package com.evernote.api.type;

public enum ServiceLevel {
    NORMAL(1),
    PREMIUM(3);

    private final int value;

    ServiceLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The level with the given value, or null for an unknown one. */
    public static ServiceLevel fromValue(int value) {
        for (ServiceLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        return null;
    }
}
