/*
 * Recolors the activity's placeFilterLine to follow focus on the registered view: the blue
 * edit-line drawable while it has focus, the gray one once it loses it.
 */
package com.evernote.hello;

import android.view.View;

final class FocusHighlightListener implements View.OnFocusChangeListener {
    final EncounterLocationActivity activity;

    FocusHighlightListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.activity.placeFilterLine.setBackgroundResource(R.drawable.profile_details_edit_line_blue);
        } else {
            this.activity.placeFilterLine.setBackgroundResource(R.drawable.profile_details_edit_line_gray);
        }
    }
}
