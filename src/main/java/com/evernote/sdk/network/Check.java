package com.evernote.sdk.network;

/**
 * A Check is an interface which defines an entity which can make assertions
 * against the application and it's execution context.
 */
public interface Check {
    /**
     * Returns normally when the condition holds, and throws CheckFailedException otherwise.
     */
    public void check() throws CheckFailedException;
}
