package com.evernote.hello.card;

/**
 * One value extracted from a card's content.
 */
public final class ContextValue {

    private final String value;

    public ContextValue(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
