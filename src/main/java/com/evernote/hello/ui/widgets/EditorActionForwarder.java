package com.evernote.hello.ui.widgets;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionForwarder implements TextView.OnEditorActionListener {
    /**
     * the editText object that the editor action was performed on
     */
    final TwitterEditText editText;

    /**
     * clear out twitter text, then forward the action to the listener
     * 
     * @param editText
     *            text
     */
    EditorActionForwarder(TwitterEditText editText) {
        this.editText = editText;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Runs before forwarding, so the listener sees the text already cleared.
        editText.clearIfMentionOnly();

        // then forward the event
        if (editText.editorActionListener != null) {
            editText.editorActionListener.onEditorAction(v, actionId, event);
        }

        // The forwarded listener's result is ignored. Returning false leaves the action
        // unconsumed, so default handling still runs.
        return false;
    }


}
