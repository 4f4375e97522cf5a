/*
 * Opens the address dropdown of EncounterLocationAutoNaviActivity on a tap, and then brings up the
 * keyboard for that field after a delay.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class DropdownClickListener implements View.OnClickListener {
   final EncounterLocationAutoNaviActivity activity;

   DropdownClickListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      // Touch focus is only turned on while the view is not focusable; a focusable view is left as
      // it is.
      if(!view.isFocusable()) {
         view.setFocusableInTouchMode(true);
      }
      if(!this.activity.addressSearchField.isPopupShowing()) {
         this.activity.addressSearchField.showDropDown();
      }
      AppUtils.showKeyboardDelayed(this.activity.getApplicationContext(), this.activity.addressSearchField);
   }
}
