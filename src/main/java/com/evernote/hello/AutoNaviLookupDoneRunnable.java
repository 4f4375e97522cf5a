/*
 * Finishes a coordinate lookup on the handler's thread: it hides the progress indicator, selects
 * the updated place and switches to map mode.
 */
package com.evernote.hello;

final class AutoNaviLookupDoneRunnable implements Runnable {
   final AutoNaviCoordinateLookupTask task;

   AutoNaviLookupDoneRunnable(AutoNaviCoordinateLookupTask task) {
      this.task = task;
   }

   public final void run() {
      this.task.parent.activity.placesProgress.setVisibility(8);
      this.task.parent.activity.onPlaceSelected(this.task.place);
      this.task.parent.activity.setMapMode(true);
   }
}
