package com.evernote.hello.location;

import android.content.Context;
import android.location.Location;

/**
 * Abstract source of location fixes that reports to registered LocationListener2 instances.
 */
public abstract class LocationProvider {

  public abstract boolean isActive();

  public abstract boolean isAvailable(final Context context);

  public abstract void addListener(final LocationListener2 listener);

  public abstract void removeListener(final LocationListener2 listener);

  public abstract Location getLastLocation();

  public abstract void stop();


}
