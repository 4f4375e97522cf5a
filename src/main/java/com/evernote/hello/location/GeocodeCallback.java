package com.evernote.hello.location;

/**
 * Receives the looked-up coordinates together with the resolved place, which may be null.
 */
public interface GeocodeCallback {
  void onAddressResolved(double latitude, double longitude, Place address);
}
