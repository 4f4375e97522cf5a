/*
 * Handles the keyboard's editor action for an email field by casting the view to
 * EmailSuggestionViewV2 and returning the result of its autoCompleteText().
 */
package com.evernote.hello.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import com.evernote.hello.ui.widgets.EmailSuggestionViewV2;

final class  AutoCompleteEditorListener implements TextView.OnEditorActionListener {
    final ContactContainer owner;
    AutoCompleteEditorListener(ContactContainer owner) {
        this.owner = owner;
    }
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return ((EmailSuggestionViewV2) v).autoCompleteText();
    }
}
