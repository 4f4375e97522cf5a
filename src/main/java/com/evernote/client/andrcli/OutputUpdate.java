/*
 * Holds one queued change to a TextView that runs later on the view's thread: it optionally clears
 * the text, then appends the string if there is one.
 */
package com.evernote.client.andrcli;

import android.widget.TextView;

/**
 * Helper class for re-directing output to a text view
 */
public final class OutputUpdate implements Runnable {

    private TextView view = null;
    private String text = null;
    private boolean clearFirst = false;

    public OutputUpdate(TextView viewObj, String output, boolean clear) {
        view = viewObj;
        text = output;
        clearFirst = clear;
    }

    @Override
    public final void run() {
        // Clearing comes first, so a task with both a clear flag and text replaces the old
        // contents.
        if (clearFirst) {
            view.setText("");
        }
        if (text != null) {
            view.append(text);
        }
    }
}
