/*
 * Forwards every broadcast it receives to the auto-navigation screen's warning update without
 * reading the intent, so which broadcasts arrive depends on the filter it is registered with.
 */
package com.evernote.hello;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AutoNaviConnectivityReceiver extends BroadcastReceiver {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviConnectivityReceiver(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   /**
    * Refreshes the no-internet warning whenever connectivity changes.
    */
   public final void onReceive(Context context, Intent intent) {
      this.activity.updateWarningMessage();
   }
}
