/*
 * On click, tells the activity to leave map mode through setShowMap(false, false) and, if the
 * clicked view is not focusable, makes it focusable in touch mode.
 */
package com.evernote.hello;

import android.view.View;

final class FocusClickListener implements View.OnClickListener {
    final EncounterLocationActivity activity;

    FocusClickListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.setShowMap(false, false);
        if (!view.isFocusable()) {
            view.setFocusableInTouchMode(true);
        }
    }
}
