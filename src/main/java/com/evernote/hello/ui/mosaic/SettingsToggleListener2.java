package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.sdk.SettingsStore;

final class SettingsToggleListener2
        implements View.OnClickListener
{
    final SettingsFragment fragment;

    SettingsToggleListener2(SettingsFragment settingsFragment)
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
