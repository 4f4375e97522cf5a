package com.evernote.sdk.network;

/**
 * Thrown when a Check is not satisfied.
 */
public final class CheckFailedException extends Exception {
    /**
     * When raised by AbstractCheck, the message is that check's describe() text.
     */
    public CheckFailedException(String message) {
        super(message);
    }
}
