/*
 * Takes a location update and stores it as the activity's current location. It centres the address
 * adapter on that latitude and longitude, then removes the activity's locationListener from the
 * shared location source.
 */
package com.evernote.hello;

import android.location.Location;

import com.evernote.hello.location.LocationClientListener;

final class AutoNaviLocationListener implements LocationClientListener {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviLocationListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   /**
    * Lost fixes and interval changes are ignored.
    */
   @Override
   public final void onFixLost() {
   }

   @Override
   public final void onIntervalChanged(long minInterval, long maxInterval) {
   }

   @Override
   public final void onLocationChanged(Location location, boolean isFix) {
      this.activity.currentLocation = location;
      this.activity.addressAdapter.setLatitude(location.getLatitude());
      this.activity.addressAdapter.setLongitude(location.getLongitude());
      // one location is enough, stop listening
      PeopleApp.getLocationSource().removeListener(this.activity.locationListener);
   }
}
