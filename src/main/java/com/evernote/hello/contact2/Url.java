/*
 * Wraps a url string that is fixed at construction, since the setter is private. The no-argument
 * form leaves it null, and toString returns the value as is.
 */
package com.evernote.hello.contact2;

public final class Url {
    private String value;

    public Url() {
    }

    public Url(String url) {
        super();
        setValue(url);
    }

    public final String getValue() {
        return this.value;
    }

    private void setValue(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return value;
    }
}
