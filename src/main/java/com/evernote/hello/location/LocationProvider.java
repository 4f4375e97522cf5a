package com.evernote.hello.location;

import android.content.Context;
import android.location.Location;

/**
 * Abstract source of location fixes that reports to registered LocationClientListener instances.
 */
public abstract class LocationProvider implements LocationClient {

  public abstract boolean isActive();

  public abstract boolean isAvailable(final Context context);

  public abstract void addListener(final LocationClientListener listener);

  public abstract void removeListener(final LocationClientListener listener);

  public abstract Location getLastLocation();

  public abstract void stop();

  /**
   * start, startUpdates and refresh all ask for updates the way isAvailable does.
   */
  public final void start(final Context context) {
    isAvailable(context);
  }

  public final void startUpdates(final Context context) {
    isAvailable(context);
  }

  public final void refresh(final Context context) {
    isAvailable(context);
  }

  public void stopUpdates() {
    stop();
  }

  public final void removeLocationListener(final LocationClientListener listener) {
    removeListener(listener);
  }

}
