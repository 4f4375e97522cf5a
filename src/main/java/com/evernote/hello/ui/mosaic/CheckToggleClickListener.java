/*
 * Click handler for the send-by-email row: it toggles the check box, then copies the new state to
 * the owner contact, if present, and to SettingsStore.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.hello.PeopleApp;
import com.evernote.sdk.SettingsStore;

final class CheckToggleClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    CheckToggleClickListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        // The toggle comes first so that both writes below read the new state, not the old one.
        owner.sendByEmailCheck.toggle();
        if (owner.owner != null)
        {
            owner.owner.setSendContactEmail(owner.sendByEmailCheck.isChecked());
        }
        PeopleApp.getAppContext();
        SettingsStore.setSendByEmail(owner.sendByEmailCheck.isChecked());
    }
}
