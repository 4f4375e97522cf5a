/*
 * Chooses a reverse-geocoding backend and gives subclasses one shared HTTP GET helper. Callers get
 * an instance from create and call reverseGeocode. Implementations such as GoogleGeocoder build a
 * URL and pass it to fetchUrl, which routes it through PlaceLookup.serviceUrl and returns the body
 * for them to parse.
 */
package com.evernote.hello.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.sdk.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AddressLookup {
  private static final String TAG = AddressLookup.class.getSimpleName();
  /**
   * The first branch that matches wins: the BootstrapHelper check, then Maps with a platform
   * Geocoder, else the web geocoder. SDK_INT >= 9 is tested first because Geocoder.isPresent
   * exists only from API 9, and && skips it on older devices.
   */
  public static AddressLookup create(final Context context) {
    AddressLookup locator = null;
    if (BootstrapHelper.isEvernoteChina()) {
      locator = new ReverseGeocoder(context);
    } else if (AppUtils.hasGoogleMaps() && Build.VERSION.SDK_INT >= 9 && Geocoder.isPresent()) {
      locator = new GeocoderPlaceProvider(context);
    } else {
      locator = new GoogleGeocoder(context);
    }
    return locator;
  }

  protected Context context;

  public AddressLookup(Context context) {
    this.context = context;
  }

  public abstract Place reverseGeocode(Location location) throws GeocodeException;

  public abstract Place reverseGeocode(double latitude, double longitude) throws GeocodeException;


  /**
   * Returns the body, or null when connecting or reading throws IOException. A non-200 status
   * throws GeocodeException 102 instead. The finally block closes the stream and disconnects on
   * every path.
   */
  protected final String fetchUrl(String urlString) throws GeocodeException {
    URL url = null;
    InputStream inputStream = null;
    HttpURLConnection connection = null;

    try {
      Log.i(TAG, "url: " + urlString);
      url = new URL(PlaceLookup.serviceUrl(urlString));
      connection = (HttpURLConnection)url.openConnection();
      connection.setRequestProperty("Accept-Charset", "UTF-8");
      // The status is read before getInputStream, because that call throws for 4xx and 5xx
      // responses.
      int rc = connection.getResponseCode();
      if (rc != 200) {
        throw new GeocodeException(102);
      }
      inputStream = connection.getInputStream();
      return readStream(inputStream);
    } catch (IOException e) {
      Log.e(TAG,"can't make request to geocode service", e);
    } finally{
      if(inputStream != null){
        try{
          inputStream.close();
        }catch (IOException e) {

        }
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
    return null;
  }

  private static String readStream(InputStream inputStream) throws IOException {
    StringBuilder builder = new StringBuilder();
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 4096);
    String line = null;
    while ((line = reader.readLine()) != null) {
      builder.append(line);
    }
    try {
      reader.close();
    } catch (IOException e) {
      //ignore
    }

    return builder.toString();
  }
}
