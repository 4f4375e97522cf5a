/*
 * DataTask that turns a Location into a Place through an AddressLookup built on the application
 * context, on whatever thread runs the task. A GeocodeException is logged and yields a null Place,
 * which DataTask still delivers to listeners as a success rather than a failure.
 */
package com.evernote.sdk.executor;

import android.location.Location;
import android.util.Log;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.location.AddressLookup;
import com.evernote.hello.location.GeocodeException;
import com.evernote.hello.location.Place;

public class ReverseGeocodeTask
  extends DataTask
{
  private String TAG = ReverseGeocodeTask.class.getSimpleName();
  
  @Override
  protected final Object loadData(Object key)
  {
    return reverseGeocode((Location)key);
  }
  
  public ReverseGeocodeTask(Location key)
  {
    super(key);
  }
  
  private Place reverseGeocode(Location location)
  {
    Place place = null;
    try
    {
      place = AddressLookup.create(PeopleApp.getAppContext()).reverseGeocode(location);
    }
    catch (GeocodeException e)
    {
      Log.e(this.TAG, "Error reverse geocoding", e);
    }
    return place;
  }
}
