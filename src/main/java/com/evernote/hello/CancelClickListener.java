/*
 * Closes the auto-navigation location screen without a choice: hides the keyboard, reports a
 * cancel, then finishes.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class CancelClickListener implements View.OnClickListener {
   final EncounterLocationAutoNaviActivity activity;

   CancelClickListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      AppUtils.hideKeyboard(this.activity.getApplicationContext(), this.activity.addressSearchField);
      // 0 is Activity.RESULT_CANCELED.
      this.activity.setResult(0);
      this.activity.finish();
   }
}
