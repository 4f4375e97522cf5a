/*
 * When a text field reports it is done, hides the soft keyboard for that view and saves the
 * profile through the owner view.
 */
package com.evernote.hello.ui.mosaic;

import android.widget.TextView;

import com.evernote.hello.ui.TextFieldSelectionListener;

final class TextDoneListener implements TextFieldSelectionListener
{
    final ProfileScreenView owner;

    TextDoneListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onTextFieldSelected(TextView view)
    {
        com.evernote.sdk.util.AppUtils.hideKeyboard(owner.activity, view);
        owner.saveProfile();
    }
}
