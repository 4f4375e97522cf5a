/*
 * Click handler whose only action is AppUtils.openWifiSettings with the activity as context; the
 * clicked view is ignored.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class HideKeyboardClickListener implements View.OnClickListener {
    final EncounterLocationActivity activity;

    HideKeyboardClickListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.openWifiSettings(this.activity);
    }
}
