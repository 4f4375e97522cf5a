/*
 * Click handler that hides the keyboard for addressSearch and then calls the activity's
 * handleBack; hiding comes first so the keyboard is already gone when handleBack runs.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class LocationRefreshClickListener implements View.OnClickListener {
    final EncounterLocationActivity activity;

    LocationRefreshClickListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.hideKeyboard(this.activity.getApplicationContext(), this.activity.addressSearch);
        this.activity.handleBack();
    }
}
