package com.evernote.hello;

final class AutoNaviGeocodeRunnable implements Runnable {
   final EncounterLocationAutoNaviActivity.GetAddressTask task;

   AutoNaviGeocodeRunnable(EncounterLocationAutoNaviActivity.GetAddressTask task) {
      this.task = task;
   }

   public final void run() {
      // The place list is set up before the map moves to the activity's coordinates at zoom 14.
      this.task.activity.setupPlaceList();
      this.task.activity.moveMap(this.task.activity.latitude, this.task.activity.longitude, 14);
   }
}
