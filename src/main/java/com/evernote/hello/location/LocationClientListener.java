package com.evernote.hello.location;

import android.location.Location;

/**
 * Callbacks from a LocationProvider for new fixes, interval changes and loss of fix, registered
 * through {@link LocationClient#addListener}. The providers themselves hear the system through
 * android.location.LocationListener.
 */
public interface LocationClientListener {

  void onIntervalChanged(final long minTime, final long minDistance);
  void onLocationChanged(final Location location, final boolean locationUpdated);
  void onFixLost();

}
