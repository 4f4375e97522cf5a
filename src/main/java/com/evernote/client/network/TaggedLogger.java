/*
 * Wraps android.util.Log with a tag taken from a class's simple name. Each logging method returns
 * the text it built, so a caller can log and reuse the message in one expression, such as passing
 * it to an exception constructor. The throwable variants hand the throwable to Log but return the
 * message joined to throwable.toString() by " ;; ". echo and format only return text and log
 * nothing.
 */
package com.evernote.client.network;

import android.util.Log;

public final class TaggedLogger {

    private String tag;

    public TaggedLogger(Class clazz) {
        this.tag = clazz.getName();
        // For "a.b.Client" lastIndexOf gives 3 and the tag becomes "Client"; a name with no dot
        // stays whole, and a nested class keeps its "Outer$Inner" form.
        if (tag.lastIndexOf('.') > 0) {
            tag = tag.substring(tag.lastIndexOf('.') + 1);
        }
    }

    public final boolean isDebugEnabled() {
        // Lets callers skip building costly messages when this tag's level is not loggable.
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public final boolean isInfoEnabled() {
        return Log.isLoggable(tag, Log.INFO);
    }

    public final String echo(String message) {
        return message;
    }

    public final String info(String message) {
        Log.i(tag, message);
        return message;
    }

    public final String warn(String message) {
        Log.w(tag, message);
        return message;
    }

    public final String error(String message) {
        Log.e(tag, message);
        return message;
    }

    public final String warnWithThrowable(Throwable throwable, String message) {
        Log.w(tag, message, throwable);
        // For message "send failed" and an IOException with message "timeout" this returns "send
        // failed ;; java.io.IOException: timeout".
        return message + " ;; " + throwable.toString();
    }

    public final String errorWithThrowable(Throwable throwable, String message) {
        Log.e(tag, message, throwable);
        return message + " ;; " + throwable.toString();
    }

    public final String format(String format, Object... args) {
        // A format string that does not match args throws before anything is logged.
        String message = String.format(format, args);
        return message;
    }

    public final String infoFormat(String format, Object... args) {
        String message = String.format(format, args);
        Log.i(tag, message);
        return message;
    }

    public final String warnFormat(String format, Object... args) {
        String message = String.format(format, args);
        Log.w(tag, message);
        return message;
    }

    public final String errorFormat(String format, Object... args) {
        String message = String.format(format, args);
        Log.e(tag, message);
        return message;
    }

    public final String infoWithThrowableFormat(Throwable throwable, String format, Object... args) {
        String message = String.format(format, args);
        Log.i(tag, message, throwable);
        return message + " ;; " + throwable.toString();
    }

    public final String warnWithThrowableFormat(Throwable throwable, String format, Object... args) {
        String message = String.format(format, args);
        Log.w(tag, message, throwable);
        return message + " ;; " + throwable.toString();
    }

    public final String errorWithThrowableFormat(Throwable throwable, String format, Object... args) {
        String message = String.format(format, args);
        Log.e(tag, message, throwable);
        return message + " ;; " + throwable.toString();
    }
}
