/*
 * Holds a label text and the click listener for one choice in a dialog; both are set once in the
 * constructor and only read afterwards.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

public final class DialogOption {
    private String text;
    private View.OnClickListener listener;
    public DialogOption(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public final String getText() {
        return text;
    }

    public final View.OnClickListener getListener() {
        return listener;
    }
}
