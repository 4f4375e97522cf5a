package com.evernote.client.dao2;

/**
 * Debug logging for the notebook upload iterators.
 */
public final class NotebookLog {
    protected static volatile int logLevel = 3;

    /**
     * Formats only while logLevel is 3 or lower.
     */
    static void log(String format, Object... objs) {
        if (logLevel <= 3) {
            String.format(format, objs);
        }
    }
}
