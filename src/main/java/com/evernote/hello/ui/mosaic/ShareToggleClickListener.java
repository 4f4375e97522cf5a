/*
 * Click handler for the share row: it toggles the share check box and stores the new state as the
 * profile-allow-share setting.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.sdk.SettingsStore;

final class ShareToggleClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    ShareToggleClickListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        owner.shareCheck.toggle();
        SettingsStore.setProfileAllowShare(owner.shareCheck.isChecked());
    }
}
