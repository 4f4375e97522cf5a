/*
 * Builds a nearby-place provider from a numeric type and holds the static HTTP and JSON helpers
 * that providers share. fetchUrl rewrites the URL with serviceUrl, reads the whole body with
 * readStream and returns it as a string. The opt helpers then pull fields from parsed JSON without
 * throwing.
 */
package com.evernote.hello.location;

import android.content.Context;
import android.location.Location;

import com.evernote.hello.PeopleApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlaceLookup {
  private static final String TAG = PlaceLookup.class.getSimpleName();

  /**
   * Types 1, 2, 3 and 5 each map to one provider; 4 and every other value throw PlaceException
   * code 101.
   */
  public static PlaceLookup create(final Context context, final int type) throws PlaceException {
    PlaceLookup provider = null;
    switch (type) {
      case 1:
        provider = new FoursquarePoiProvider(context);
        break;
      case 2:
        provider = new GooglePlacesProvider(context);
        break;
      case 3:
        provider = new PoiSearcher(context);
        break;
      case 5:
        provider = new DianpingPoiProvider(context);
        break;
      default:
        throw new PlaceException(context, 101);
    }
    return provider;
  }

  protected Context context;
  protected int type;

  public abstract List findNearby(Location location) throws PlaceException;


  /**
   * The place and geocode services' fixed URLs, sent to the host that the setting
   * hello.places.host names ("http://127.0.0.1:8080") when a run sets it, else left as given.
   */
  public static String serviceUrl(String url) {
    String host = System.getProperty("hello.places.host");
    return host == null ? url : host + url.substring(url.indexOf('/', url.indexOf("//") + 2));
  }

  /**
   * Returns the body, or null on IOException. A non-200 status throws PlaceException 102, built
   * from the application context because this static method has no context of its own. The stream
   * and connection are closed in finally on every path.
   */
  protected static String fetchUrl(String urlString) throws PlaceException {
    URL url = null;
    InputStream inputStream = null;
    HttpURLConnection connection = null;

    try {
      url = new URL(serviceUrl(urlString));
      connection = (HttpURLConnection)url.openConnection();
      connection.setRequestProperty("Accept-Charset", "UTF-8");
      int rc = connection.getResponseCode();
      if (rc != 200) {
        throw new PlaceException(PeopleApp.getAppContext(), 102);
      }
      inputStream = connection.getInputStream();
      return readStream(inputStream);
    } catch (IOException e) {
      //do nothing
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

  /**
   * Lines are joined with no separator, so line breaks in the body vanish; the reader decodes with
   * the platform default charset.
   */
  private static String readStream(InputStream inputStream) throws IOException {
    StringBuilder builder = new StringBuilder();
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 4096);
    String line = "";

    while ((line = reader.readLine()) != null) {
      builder.append(line);
    }
    try {
      reader.close();
    } catch (IOException e) {
    }

    return builder.toString();
  }

  /**
   * Each opt helper swallows JSONException and returns null for a missing or mistyped key.
   * optDouble and optInt return 0 instead, so an absent value looks the same as a real 0.
   */
  protected static JSONArray optJsonArray(JSONObject json, String name) {
    JSONArray value = null;
    try {
      value = json.getJSONArray(name);
    } catch (JSONException e) {
      //we ignore this error
    }

    return value;
  }

  protected static JSONObject optJsonObject(JSONObject json, String name) {
    JSONObject value = null;
    try {
      value = json.getJSONObject(name);
    } catch (JSONException e) {
      //we ignore this error
    }

    return value;
  }

  protected static String optString(JSONObject json, String name) {
    String value = null;
    try {
      value = json.getString(name);
    } catch (JSONException e) {
      //we ignore this error
    }

    return value;
  }

  protected static double optDouble(JSONObject json, String name) {
    double value = 0;
    try {
      value = json.getDouble(name);
    } catch (JSONException e) {
      //we ignore this error
    }

    return value;
  }

  protected static int optInt(JSONObject json, String name) {
    int value = 0;
    try {
      value = json.getInt(name);
    } catch (JSONException e) {
      //we ignore this error
    }

    return value;
  }

}
