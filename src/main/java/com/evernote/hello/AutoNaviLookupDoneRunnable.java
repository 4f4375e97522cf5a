package com.evernote.hello;

final class AutoNaviLookupDoneRunnable implements Runnable {
   final AutoNaviCoordinateLookupTask task;

   AutoNaviLookupDoneRunnable(AutoNaviCoordinateLookupTask task) {
      this.task = task;
   }

   /**
    * Posted to the activity handler after a coordinate lookup, whether or not coordinates were
    * found.
    */
   public final void run() {
      this.task.parent.activity.placesProgress.setVisibility(8);
      EncounterLocationAutoNaviActivity.access$4600(this.task.parent.activity, this.task.place);
      EncounterLocationAutoNaviActivity.access$2700(this.task.parent.activity);
   }
}
