/*
 * Click handler that cancels the location screen: it hides the keyboard for addressSearch, sets
 * result code 0 (RESULT_CANCELED in the Activity API) and finishes, so the caller receives no data
 * Intent.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class CancelButtonListener implements View.OnClickListener {
    final EncounterLocationActivity activity;

    CancelButtonListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.hideKeyboard(this.activity.getApplicationContext(), this.activity.addressSearch);
        this.activity.setResult(0);
        this.activity.finish();
    }
}
