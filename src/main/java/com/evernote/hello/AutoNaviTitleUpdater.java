/*
 * Runnable that copies the activity's current address string into the address search field each
 * time it runs.
 */
package com.evernote.hello;

final class AutoNaviTitleUpdater implements Runnable {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviTitleUpdater(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      this.activity.addressSearchField.setText(this.activity.address);
   }
}
