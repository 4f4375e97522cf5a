/*
 * Checks the related-encounter form before saving: a bad email or a form lacking name, email and
 * phone gets an error dialog; otherwise the action bar shows progress and the contact is saved.
 */
package com.evernote.hello.ui.capture;

import android.app.AlertDialog;
import android.view.View;

import com.evernote.hello.R;
import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.ui.ContactFieldType;

class RelatedSaveClickListener implements View.OnClickListener {

    final CaptureRelatedEncounterFragment fragment;
    final ActionBar actionBar;

    RelatedSaveClickListener(CaptureRelatedEncounterFragment fragment, ActionBar actionBar) {
        this.fragment = fragment;
        this.actionBar = actionBar;
    }

    @Override
    public void onClick(View view) {
        fragment.hideKeyboard();

        // Email format is checked first, so an invalid address is reported even when the other
        // fields are empty.
        if (!fragment.contactContainer.validateEmail()) {
            new AlertDialog.Builder(fragment.activity)
                    .setMessage(R.string.email_format_error)
                    .setPositiveButton(R.string.ok, new RelatedEmailErrorDismissListener(this))
                    .create()
                    .show();
        } else if (!fragment.contactContainer.hasValue(ContactFieldType.NAME)
                && !fragment.contactContainer.hasValue(ContactFieldType.EMAIL)
                && !fragment.contactContainer.hasValue(ContactFieldType.PHONE)) {
            new AlertDialog.Builder(fragment.activity)
                    .setMessage(R.string.capture_enter_data)
                    .setPositiveButton(R.string.ok, new RelatedEmptyDataDismissListener(this))
                    .create()
                    .show();
        } else {
            // Progress is shown before saveContact so the save is visibly under way.
            actionBar.showProgress();
            fragment.saveContact();
        }
    }
}
