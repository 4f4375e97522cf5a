package com.evernote.hello.ui.encounter;

import android.view.inputmethod.InputMethodManager;

import com.evernote.hello.PeopleApp;

final class KeyboardShowTask implements Runnable {

    final EditNoteFocusListener host;

    KeyboardShowTask(EditNoteFocusListener host) {
        this.host = host;
    }

    /**
     * "input_method" is the InputMethodManager service. SHOW_IMPLICIT requests the keyboard for
     * the note text field.
     */
    @Override
    public final void run() {
        ((InputMethodManager)PeopleApp.getAppContext().getSystemService(
                "input_method")).showSoftInput(
                this.host.fragment.editText,
                InputMethodManager.SHOW_IMPLICIT);
    }
}
