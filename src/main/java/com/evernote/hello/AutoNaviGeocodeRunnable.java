package com.evernote.hello;

final class AutoNaviGeocodeRunnable implements Runnable {
   final EncounterLocationAutoNaviActivity$GetAddressTask task;

   AutoNaviGeocodeRunnable(EncounterLocationAutoNaviActivity$GetAddressTask task) {
      this.task = task;
   }

   public final void run() {
      // The place list is set up before access$3700 is called with the activity's coordinates and
      // 14.
      this.task.activity.setupPlaceList();
      EncounterLocationAutoNaviActivity.access$3700(this.task.activity, this.task.activity.latitude, this.task.activity.longitude, 14);
   }
}
