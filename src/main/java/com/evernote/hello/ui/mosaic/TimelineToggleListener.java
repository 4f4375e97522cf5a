package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.sdk.SettingsStore;

/**
 * Flips the settings page's timeline checkbox and stores the new state.
 * SettingsToggleListener is the JavaScript maps checkbox's, DebugInfoToggleListener the debug
 * info's.
 */
final class TimelineToggleListener
        implements View.OnClickListener
{
    final SettingsFragment fragment;

    TimelineToggleListener(SettingsFragment settingsFragment)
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
