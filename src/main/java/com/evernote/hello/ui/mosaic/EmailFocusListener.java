/*
 * On any focus change of the given-name field, copies its trimmed text into the owner fragment, as
 * the last name in CJK locales and as the first name otherwise.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

final class EmailFocusListener implements View.OnFocusChangeListener
{
    final ProfileScreenView owner;

    EmailFocusListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
        // hasFocus is not checked, so this runs both when focus arrives and when it leaves.
        if (com.evernote.sdk.util.AppUtils.isCjkLocale())
        {
            owner.ownerFragment.setLastName(owner.givenNameField.getText().toString().trim());
        }
        else
        {
            owner.ownerFragment.setFirstName(owner.givenNameField.getText().toString().trim());
        }
    }
}
