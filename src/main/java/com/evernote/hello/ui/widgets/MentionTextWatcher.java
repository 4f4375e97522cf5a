package com.evernote.hello.ui.widgets;

import android.text.Editable;
import android.text.TextWatcher;

final class MentionTextWatcher implements TextWatcher {
    final TwitterEditText editText;
    /**
     * Set just before this watcher edits the text. The next callback is skipped once and the flag
     * is cleared, so any further edit is processed again.
     */
    private boolean ignoreChange;

    /**
     * remove spaces, and make sure the text starts with a single "@"
     * 
     * @param editText
     *            the watched text field
     */
    MentionTextWatcher(TwitterEditText editText) {
        this.editText = editText;
        ignoreChange = false; // initially process change
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable e) {
        if (e != null) {
            if (!ignoreChange) {
                final String text = e.toString();

                // remove whitespace
                if (text.contains(" ")) {
                    ignoreChange = true;
                    final String noWhiteText = text.replaceAll("\\s", "");
                    e.clear();
                    e.append(noWhiteText);
                }

                // Empty text stays empty; no "@" is added.
                if (e.length() > 0) {
                    if (TwitterEditText.hasAtSignAt(e, 0)) {
                        // A doubled sign collapses, for example "@@bob" becomes "@bob".
                        if (TwitterEditText.hasAtSignAt(e, 1)) {
                            ignoreChange = true;
                            e.delete(0, 1);
                        }
                    } else {
                        // add an "@" at the start if a user has deleted it
                        ignoreChange = true;
                        e.insert(0, "@");
                    }
                }
            } else {
                ignoreChange = false;
            }
        }
    }
}
