/*
 * Routes CLI output into one shared TextView by posting OutputUpdate tasks to the view, so the
 * text change runs on the view's UI thread no matter which thread calls in. setOutputView must be
 * called first. Until it is, appends are dropped silently and clearOutput only logs an error.
 */
package com.evernote.client.andrcli;

import android.util.Log;
import android.widget.TextView;

/**
 * Writes the output of the CLI command lines to an
 * output text view.
 */
public final class AltOutputWriter {

    private static TextView outputView = null;

    public static void setOutputView(TextView view) {
        outputView = view;
    }

    public static void appendLine(String line) {
        if (outputView != null) {
            outputView.post(new OutputUpdate(outputView, line + "\n", false));
        }
    }

    /**
     * No newline is added here, unlike appendLine, so the format string must supply its own.
     */
    public static void appendFormatted(String fmt, Object... args) {
        String line = String.format(fmt, args);
        if (outputView != null) {
            outputView.post(new OutputUpdate(outputView, line, false));
        }
    }

    public static void clearOutput() {
        if (outputView == null) {
            Log.e("AltOutputWriter", "Did not initialize AltOutputWriter!");
        }
        else {
            outputView.post(new OutputUpdate(outputView, null, true));
        }
    }
}
