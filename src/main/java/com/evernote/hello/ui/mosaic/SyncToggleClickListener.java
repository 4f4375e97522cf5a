/*
 * Click handler for the call log row: it toggles the calls permission check, marks events
 * modified, and stores the new state as the use-call-log setting.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.sdk.SettingsStore;

final class SyncToggleClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    SyncToggleClickListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        owner.callsPermissionCheck.toggle();
        SettingsStore.markEventsModified(owner.activity);
        SettingsStore.setUseCallLog(owner.callsPermissionCheck.isChecked());
    }
}
