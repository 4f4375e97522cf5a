/*
 * Background job that looks up a point of interest's coordinates by its business id and then hands
 * the place back to the UI through a weakly held Handler.
 */
package com.evernote.hello;

import android.os.Handler;
import android.util.Pair;

import com.evernote.hello.location.DianpingPoi;
import com.evernote.hello.location.DianpingPoiProvider;

import java.lang.ref.WeakReference;

final class AutoNaviCoordinateLookupTask implements Runnable {
   final WeakReference<Handler> activityRef;
   final AutoNaviItemClickListener parent;
   final DianpingPoi place;

   AutoNaviCoordinateLookupTask(AutoNaviItemClickListener parent, DianpingPoi place, WeakReference<Handler> activityRef) {
      this.parent = parent;
      this.place = place;
      this.activityRef = activityRef;
   }

   public final void run() {
      // When no location is found, the place keeps its missing coordinates but is still passed on.
      Pair location = DianpingPoiProvider.getLocationByBusinessId(Integer.valueOf(this.place.getBusinessId()));
      if(location != null) {
         this.place.setLatitude(((Double)location.first).doubleValue());
         this.place.setLongitude(((Double)location.second).doubleValue());
      }

      // If the handler has been collected, the result is dropped. Otherwise
      // AutoNaviLookupDoneRunnable runs on the handler's thread to update the views.
      if(this.activityRef.get() != null) {
         this.activityRef.get().post(new AutoNaviLookupDoneRunnable(this));
      }

   }
}
