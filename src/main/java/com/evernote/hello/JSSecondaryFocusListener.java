/*
 * Colours the underline of the add-place field: the blue line drawable while the watched field has
 * focus, and the gray line drawable once it loses focus.
 */
package com.evernote.hello;

import android.view.View;

final class JSSecondaryFocusListener implements View.OnFocusChangeListener {
   final EncounterLocationJSActivity activity;

   JSSecondaryFocusListener(EncounterLocationJSActivity activity) {
      this.activity = activity;
   }

   public final void onFocusChange(View view, boolean hasFocus) {
      if(hasFocus) {
         this.activity.addPlaceFieldLine.setBackgroundResource(R.drawable.profile_details_edit_line_blue);
      } else {
         this.activity.addPlaceFieldLine.setBackgroundResource(R.drawable.profile_details_edit_line_gray);
      }

   }
}
