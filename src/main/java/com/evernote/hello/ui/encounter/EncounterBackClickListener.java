/*
 * Back button on the encounter screen: hides the soft keyboard for the clicked view, then performs
 * the activity's back navigation.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class EncounterBackClickListener implements View.OnClickListener {
    final EncounterFragment fragment;
    EncounterBackClickListener(EncounterFragment encounterFragment) {
        fragment = encounterFragment;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.hideKeyboard(fragment.activity, view);
        fragment.activity.onBackPressed();
    }
}
