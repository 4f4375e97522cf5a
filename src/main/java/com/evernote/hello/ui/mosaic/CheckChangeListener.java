/*
 * Copies the send-by-email check box state into the owner contact, when one exists, and into
 * SettingsStore whenever the box changes.
 */
package com.evernote.hello.ui.mosaic;

import android.widget.CompoundButton;

import com.evernote.hello.PeopleApp;
import com.evernote.sdk.SettingsStore;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final ProfileScreenView owner;

    CheckChangeListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
        // owner.owner is null until a contact has been created, and in that case only the stored
        // setting is updated.
        if (owner.owner != null)
        {
            owner.owner.setSendContactEmail(isChecked);
        }
        PeopleApp.getAppContext();
        SettingsStore.setSendByEmail(isChecked);
    }
}
