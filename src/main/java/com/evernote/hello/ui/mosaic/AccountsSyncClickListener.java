/*
 * Click handler that opens the owner's account picker on the owner's activity, passing false for
 * both of the picker's flags.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

final class AccountsSyncClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    AccountsSyncClickListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        owner.showAccountPicker(owner.activity, false, false);
    }
}
