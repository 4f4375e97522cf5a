/*
 * Validates the new-capture form when save is pressed and either shows an error or starts the
 * import.
 */
package com.evernote.hello.ui.capture;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.evernote.hello.R;
import com.evernote.sdk.util.StringUtils;

class NewCaptureSaveClickListener implements View.OnClickListener {

    final CaptureNewFragment fragment;

    NewCaptureSaveClickListener(CaptureNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.hideKeyboard();

        // A blank or missing email skips the format check; only a non-blank one must match
        // Patterns.EMAIL_ADDRESS.
        String email = null;
        if (fragment.emailView != null && fragment.emailView.getText() != null) {
            email = fragment.emailView.getText().toString().trim();
        }

        if (!StringUtils.isBlank(email)) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                fragment.showEmailFormatError();
                return;
            }
        }

        String name = fragment.nameText.getText().toString().trim();
        // At least one of name, email or phone is required; with none, a dialog asks for data, its
        // message chosen by state 0 versus any other state, and nothing is imported.
        if (TextUtils.isEmpty(name) && !fragment.hasEmailInput() && !fragment.hasPhoneInput()) {
            new AlertDialog.Builder(fragment.activity)
                    .setMessage((fragment.state == 0)
                            ? R.string.capture_enter_data_self
                            : R.string.capture_enter_data)
                    .setPositiveButton(R.string.ok, new NewCaptureSaveErrorDismissListener(this))
                    .create()
                    .show();
        } else {
            fragment.importContacts();
        }
    }
}
