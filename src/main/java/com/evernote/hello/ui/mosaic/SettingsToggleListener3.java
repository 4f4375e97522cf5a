package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.sdk.SettingsStore;

final class SettingsToggleListener3
        implements View.OnClickListener
{
    final SettingsFragment fragment;

    SettingsToggleListener3(SettingsFragment settingsFragment)
    {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View v)
    {
        // Toggled before reading, so the timeline setting gets the state the user just selected.
        fragment.timelineCheck.toggle();
        boolean timelineView = fragment.timelineCheck.isChecked();
        SettingsStore.setUseTimeline(timelineView);
    }

}
