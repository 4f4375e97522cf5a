/*
 * Runnable that calls the activity's updateAddressText when run, so that update can be posted as a
 * task.
 */
package com.evernote.hello;

final class AutoNaviUpdateRunnable implements Runnable {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviUpdateRunnable(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      this.activity.updateAddressText();
   }
}
