/*
 * On any focus change of the family-name field, copies its trimmed text into the owner fragment,
 * as the first name in CJK locales and as the last name otherwise.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

final class NameFocusListener implements View.OnFocusChangeListener
{
    final ProfileScreenView owner;

    NameFocusListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
        if (com.evernote.sdk.util.AppUtils.isCjkLocale())
        {
            owner.ownerFragment.setFirstName(owner.familyNameField.getText().toString().trim());
        }
        else
        {
            owner.ownerFragment.setLastName(owner.familyNameField.getText().toString().trim());
        }
    }
}
