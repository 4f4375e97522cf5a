/*
 * Focuses the given view and asks the input method to show the keyboard for it.
 */
package com.evernote.hello.ui.capture;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {

    final CaptureNewFragment fragment;
    final View view;

    ShowKeyboardRunnable(CaptureNewFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        // Focus comes first because showSoftInput serves the focused view; SHOW_IMPLICIT lets the
        // system decline when the user did not ask for input.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager)fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
