/*
 * Back button handler for the related-encounter screen: hides the keyboard, then pops the top
 * fragment back-stack entry.
 */
package com.evernote.hello.ui.capture;

import android.view.View;

class RelatedBackClickListener implements View.OnClickListener {

    final CaptureRelatedEncounterFragment fragment;

    RelatedBackClickListener(CaptureRelatedEncounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.hideKeyboard();
        fragment.getFragmentManager().popBackStack();
    }
}
