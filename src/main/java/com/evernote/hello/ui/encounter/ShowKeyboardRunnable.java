/*
 * Moves input focus to the search field of SearchInSocialNetworkFragment and opens the soft
 * keyboard for it, as a Runnable that can be posted to run later.
 */
package com.evernote.hello.ui.encounter;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Focuses the search field and shows the keyboard for it.
 */
final class ShowKeyboardRunnable implements Runnable {
    final SearchInSocialNetworkFragment fragment;

    ShowKeyboardRunnable(SearchInSocialNetworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Focus is requested first because showSoftInput acts on the focused view; SHOW_IMPLICIT
        // asks for the keyboard without forcing it.
        fragment.searchField.requestFocus();
        ((InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(fragment.searchField, InputMethodManager.SHOW_IMPLICIT);
    }
}
