/*
 * Text watcher for EmailSuggestionViewV2. Every edit clears the current suggestion. Non-empty text
 * then starts a new lookup through findAddress, while emptying the field cancels any pending
 * lookup.
 */
package com.evernote.hello.ui.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import com.evernote.hello.PeopleApp;

final class EmailSuggestionWatcher implements TextWatcher {
    final EmailSuggestionViewV2 view;
    private ForegroundColorSpan suggestionSpan = null;

    EmailSuggestionWatcher(EmailSuggestionViewV2 emailSuggestionViewV2) {
        view = emailSuggestionViewV2;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (PeopleApp.isLargeScreen()) {
            // Created once, so the span keeps the text color read on the first change.
            if (suggestionSpan == null) {
                suggestionSpan = new ForegroundColorSpan(view.getCurrentTextColor());
            }
            // 33 is SPAN_EXCLUSIVE_INCLUSIVE; for the text abc the span covers offsets 0 to 2,
            // leaving out the last character.
            view.getText().setSpan(suggestionSpan, 0, view.length() > 0 ? view.length() - 1 : 0, 33);
        }
        view.suggestion = null;
        view.suggestionVisible = false;
        if (charSequence.length() > 0) {
            view.findAddress(charSequence.toString());
            return;
        }
        // pendingLookup is null until a lookup has been started.
        if (view.pendingLookup != null) {
            view.pendingLookup.cancel(true);
            view.suggestion = null;
            view.suggestionVisible = false;
        }
    }
}
