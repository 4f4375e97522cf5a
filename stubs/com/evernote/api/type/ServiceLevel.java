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
}
