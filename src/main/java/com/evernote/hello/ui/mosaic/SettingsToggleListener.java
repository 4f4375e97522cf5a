/*
 * Flips the settings page's JavaScript maps checkbox and saves its new checked state through
 * SettingsStore.setUseJavascriptMap.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.sdk.SettingsStore;

final class SettingsToggleListener implements View.OnClickListener
{
    final SettingsFragment fragment;

    SettingsToggleListener(SettingsFragment settingsFragment)
    {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.mapsJsCheck.toggle();
        SettingsStore.setUseJavascriptMap(fragment.mapsJsCheck.isChecked());
    }

}
