/*
 * Click handler that opens the device's Wi-Fi settings through AppUtils.openWifiSettings, using
 * the activity as context. The clicked view is not used.
 */
package com.evernote.hello;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class AutoNaviKeyboardDismissListener implements View.OnClickListener {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviKeyboardDismissListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      AppUtils.openWifiSettings(this.activity);
   }
}
