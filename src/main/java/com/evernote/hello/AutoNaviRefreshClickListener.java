/*
 * Click handler that hides the keyboard of the address search field and then runs the activity's
 * back handling, so the control acts like Back.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class AutoNaviRefreshClickListener implements View.OnClickListener {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviRefreshClickListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      AppUtils.hideKeyboard(this.activity.getApplicationContext(), this.activity.addressSearchField);
      this.activity.handleBackPressed();
   }
}
