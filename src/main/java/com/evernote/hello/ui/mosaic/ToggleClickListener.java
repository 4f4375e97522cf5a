/*
 * Click handler for the Wi-Fi sync row: it toggles the check box and stores the new state as the
 * Wi-Fi-only sync setting.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.sdk.SettingsStore;

final class ToggleClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    ToggleClickListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        owner.wifiSyncCheck.toggle();
        SettingsStore.setWifiSyncOnly(owner.activity, owner.wifiSyncCheck.isChecked());
    }
}
