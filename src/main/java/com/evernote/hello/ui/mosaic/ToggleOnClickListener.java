/*
 * Flips the profile screen's SMS permission checkbox, marks events modified for the activity, then
 * saves the new checked state with SettingsStore.setUseSms.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.sdk.SettingsStore;

final class ToggleOnClickListener implements View.OnClickListener
{

    final ProfileScreenView owner;

    ToggleOnClickListener(ProfileScreenView profileScreenView)
    {
        this.owner = profileScreenView;
    }

    @Override
    public final void onClick(View v) {
        owner.smsPermissionCheck.toggle();
        SettingsStore.markEventsModified(owner.activity);

        SettingsStore.setUseSms(owner.smsPermissionCheck.isChecked());
    }

}
