package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.sdk.SettingsStore;

/**
 * Flips the settings page's Hello Connect debug info checkbox and stores the new state.
 * SettingsToggleListener is the JavaScript maps checkbox's, TimelineToggleListener the timeline's.
 */
final class DebugInfoToggleListener
        implements View.OnClickListener
{
    final SettingsFragment fragment;

    DebugInfoToggleListener(SettingsFragment settingsFragment)
    {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View v)
    {
        // The toggle must come first so the stored debug-info setting matches the visible
        // checkbox.
        fragment.debugInfoCheck.toggle();
        SettingsStore.setShowHelloConnectDebugInfo(fragment.debugInfoCheck.isChecked());
    }

}
