/*
 * Recolours the line under EncounterLocationAutoNaviActivity's address search: the dark edit line
 * while the watched field has focus, and the gray one otherwise.
 */
package com.evernote.hello;

import android.view.View;

final class FocusLineListener implements View.OnFocusChangeListener {
   final EncounterLocationAutoNaviActivity activity;

   FocusLineListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final void onFocusChange(View view, boolean hasFocus) {
      this.activity.addressSearchLine.setBackgroundResource(hasFocus
            ? R.drawable.profile_details_edit_line : R.drawable.profile_details_edit_line_gray);
   }
}
