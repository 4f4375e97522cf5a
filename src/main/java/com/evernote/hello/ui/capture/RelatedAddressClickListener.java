/*
 * When a text field in the related-encounter form is selected, hides the keyboard for that field
 * and immediately saves the contact through the fragment's saveContact.
 */
package com.evernote.hello.ui.capture;

import android.widget.TextView;

import com.evernote.hello.ui.TextFieldSelectionListener;
import com.evernote.sdk.util.AppUtils;

class RelatedAddressClickListener implements TextFieldSelectionListener {

    final CaptureRelatedEncounterFragment fragment;

    RelatedAddressClickListener(CaptureRelatedEncounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextFieldSelected(TextView textView) {
        AppUtils.hideKeyboard(fragment.activity, textView);
        fragment.saveContact();
    }
}
