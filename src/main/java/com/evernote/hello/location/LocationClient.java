package com.evernote.hello.location;

import android.content.Context;
import android.location.Location;

/**
 * What a screen needs from the location source: listeners, the last fix and a start of updates.
 */
public interface LocationClient {

  void addListener(final LocationClientListener listener);

  void removeListener(final LocationClientListener listener);

  Location getLastLocation();

  void startUpdates(final Context context);
}
