package com.evernote.hello.ui.capture;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Focuses the search field and shows the keyboard once the screen is up.
 */
final class DelayedInitRunnable implements Runnable {

    final SearchFragment fragment;

    DelayedInitRunnable(SearchFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        // A fragment that has already left its activity gets no keyboard.
        if (fragment.activity != null) {
            fragment.searchField.requestFocus();
            InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(fragment.searchField, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
