/*
 * On click, lets the view take focus by touch if it was unfocusable, opens the place dropdown
 * unless it is already showing, and shows the keyboard after a delay.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class JSDropdownClickListener implements View.OnClickListener {
   final EncounterLocationJSActivity activity;

   JSDropdownClickListener(EncounterLocationJSActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      // JSAddressCallback makes placeDropdown unfocusable, and a tap turns touch focus back on.
      if(!view.isFocusable()) {
         view.setFocusableInTouchMode(true);
      }

      if(!this.activity.placeDropdown.isPopupShowing()) {
         this.activity.placeDropdown.showDropDown();
      }

      AppUtils.showKeyboardDelayed(this.activity.getApplicationContext(), this.activity.placeDropdown);
   }
}
