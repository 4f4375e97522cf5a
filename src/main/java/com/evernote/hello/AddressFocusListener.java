/*
 * Swaps the background drawable of the activity's addressSearchLine as focus changes on the view
 * this listener is registered with: profile_details_edit_line while focused, the gray variant once
 * focus is lost.
 */
package com.evernote.hello;

import android.view.View;

final class AddressFocusListener implements View.OnFocusChangeListener {
    final EncounterLocationActivity activity;

    AddressFocusListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.activity.addressSearchLine.setBackgroundResource(R.drawable.profile_details_edit_line);
        } else {
            this.activity.addressSearchLine.setBackgroundResource(R.drawable.profile_details_edit_line_gray);
        }
    }
}
