package com.evernote.sdk.executor;

/**
 * Used to indicate an invalid object was passed to the enqueue method.
 */
public final class InvalidParametersException extends Exception {

    final TaskExecutor owner;

    /**
     * owner is the TaskExecutor that raised it. The message is always "InvalidParameters".
     */
    public InvalidParametersException(TaskExecutor owner) {
        super("InvalidParameters");

        this.owner = owner;
    }
}
