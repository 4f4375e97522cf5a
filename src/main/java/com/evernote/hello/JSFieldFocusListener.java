/*
 * Swaps the place filter underline between the blue drawable while the watched field has focus and
 * the gray drawable after focus leaves it.
 */
package com.evernote.hello;

import android.view.View;

final class JSFieldFocusListener implements View.OnFocusChangeListener {
   final EncounterLocationJSActivity activity;

   JSFieldFocusListener(EncounterLocationJSActivity activity) {
      this.activity = activity;
   }

   public final void onFocusChange(View view, boolean hasFocus) {
      if(hasFocus) {
         this.activity.placeFilterLine.setBackgroundResource(R.drawable.profile_details_edit_line_blue);
      } else {
         this.activity.placeFilterLine.setBackgroundResource(R.drawable.profile_details_edit_line_gray);
      }

   }
}
