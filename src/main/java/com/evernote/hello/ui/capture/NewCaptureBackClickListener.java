/*
 * Back button handler for the new-capture screen: hides the keyboard first, then pops the top
 * fragment back-stack entry to return to the previous screen.
 */
package com.evernote.hello.ui.capture;

import android.view.View;

class NewCaptureBackClickListener implements View.OnClickListener {

    final CaptureNewFragment fragment;

    NewCaptureBackClickListener(CaptureNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.hideKeyboard();
        fragment.getFragmentManager().popBackStack();
    }
}
