/*
 * Finds businesses near a location through a signed web query. It first resolves the coordinates
 * to an administrative area name and trims that name to a known city name. findNearby gets the
 * area name, matches it against the city list, then calls findBusinesses. A null or empty result
 * sends the same location to a PoiSearcher that each instance creates on first need. Every request
 * goes through signRequest, which reads the key and secret that the constructor stores in static
 * fields. The last business search and the last coordinate lookup are each kept in a static
 * one-entry Pair, keyed by the exact coordinates or the business id.
 */
package com.evernote.hello.location;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.util.Log;
import android.util.Pair;

import com.evernote.hello.R;
import com.evernote.sdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DianpingPoi，在API指导下，mostly focus on the nearby finding part.
 * 
 */
public class DianpingPoiProvider extends PlaceLookup {

	// 环境/对象 变量
	private static final String TAG = DianpingPoiProvider.class.getSimpleName();

	// API 密钥
	private static String dianpingKey = null;
	private static String dianpingSecret = null;

	/**
	 * Per instance; it is created on the first empty result and reused after that.
	 */
	private PlaceLookup fallbackSource = null;

	/**
	 * Shared by all instances and filled once, by the first constructor call. matchCityName reads
	 * it, so an instance must exist before any lookup.
	 */
	private static Collection<String> cityNames = null;

	/**
	 * first holds the business id as an Integer and second holds a (latitude, longitude) Pair of
	 * Doubles. A lookup for any other id replaces the entry.
	 */
	private static Pair cachedCoordinateById = null;
	/**
	 * first holds the (latitude, longitude) key Pair and second holds the business List. Only
	 * coordinates that are exactly equal hit it.
	 */
	private static Pair cachedBusinesses = null;

	protected DianpingPoiProvider(final Context context) {
		type = 5;
		this.context = context;

		// Each construction overwrites these statics. The static getLocationByBusinessId signs
		// with whatever the latest instance stored, so it needs at least one instance created
		// first.
		dianpingKey = this.context.getString(R.string.dianping_poi_key);
		dianpingSecret = this.context.getString(R.string.dianping_poi_secret_key);

		if (cityNames == null) {
			Resources res = context.getResources();
			String cityNameList[] = res.getStringArray(R.array.dianping_city_name);
			cityNames = Arrays.asList(cityNameList);
		}
	}

	// Main API
	@Override
	public final List findNearby(final Location location) throws PlaceException {
		// The name is null when both geocoding paths fail. matchCityName passes null through,
		// URLEncoder.encode then throws inside findBusinesses' try, the empty list comes back and
		// the fallback runs.
		String adminAreaName = getAdminAreaName(location.getLatitude(), location.getLongitude());
		adminAreaName = matchCityName(adminAreaName);

		List businesses = findBusinesses(adminAreaName, location.getLatitude(), location.getLongitude());
		// findBusinesses itself never returns null, so in practice this branch is taken on an
		// empty list.
		if (businesses == null || businesses.size() == 0) {
			if (fallbackSource == null) {
				fallbackSource = new PoiSearcher(context);
			}

			if (fallbackSource != null) {
				businesses = fallbackSource.findNearby(location);
			}
		}
		// When the fallback ran, this is its result and may be null.
		return businesses;
	}

	private static List findBusinesses(final String city, final double latitude, final double longitude) {
		// The key boxes both doubles, so a hit needs exact equality: 31.2304 and 31.23040001 are
		// different keys.
		Pair key = new Pair(latitude, longitude);

		if (cachedBusinesses != null && ((Pair) cachedBusinesses.first).equals(key)) {
			return (List) cachedBusinesses.second;
		}

		// Created outside the try so that a failure part way through the loop still returns the
		// entries parsed so far; those partial results are not cached.
		final List businesses = new ArrayList();
		try {
			final Map<String, String> param = new HashMap<String, String>();
			param.put("format", "json");
			param.put("city", city);
			param.put("latitude", String.valueOf(latitude));
			param.put("longitude", String.valueOf(longitude));
			param.put("limit", "20");
			int radius = 500;// meter
			param.put("radius", String.valueOf(radius));
			param.put("offset_type", "1");
			param.put("sort", "7");

			final String responseString = fetchUrl("http://api.dianping.com/v1/business/find_businesses?" + signRequest(param));
			final JSONArray businessesArray = new JSONObject(responseString).getJSONArray("businesses");
			// Each entry must have name, address and business_id. A missing field throws, which
			// ends the loop and skips the cache update.
			for (int i = 0; i < businessesArray.length(); i++) {
				final DianpingPoi pd = new DianpingPoi();
				pd.setName(businessesArray.getJSONObject(i).getString("name"));
				pd.setAddress(businessesArray.getJSONObject(i).getString("address"));
				pd.setBusinessId(businessesArray.getJSONObject(i).getInt("business_id"));

				businesses.add(pd);
			}
			// Reached only after a full parse, so an empty array is cached too. The cached list is
			// the same object handed to callers.
			cachedBusinesses = new Pair(key, businesses);
		} catch (Exception e) {
			Log.w(TAG, "findBusinesses() error", e);
		}
		return businesses;
	}

	/**
	 * Returns a (latitude, longitude) Pair of Doubles, or null on failure or an empty coordinate
	 * array. Null results are not cached, so they are requested again on the next call.
	 */
	public static Pair getLocationByBusinessId(final Integer businessId) {
		Pair loc = null;
		if (cachedCoordinateById != null && ((Integer) cachedCoordinateById.first).equals(businessId)) {
			return (Pair) cachedCoordinateById.second;
		}

		try {
			final Map<String, String> param = new HashMap<String, String>();
			param.put("format", "json");
			param.put("offset_type", "1");
			param.put("business_id", String.valueOf(businessId));

			final String responseString = fetchUrl("http://api.dianping.com/v1/business/get_coordinate?" + signRequest(param));
			JSONArray businessesArray = new JSONObject(responseString).getJSONArray("coordinates");
			// Only the first coordinate entry is used.
			if (businessesArray.length() > 0){
				loc = new Pair(businessesArray.getJSONObject(0).getDouble("latitude"),
						businessesArray.getJSONObject(0).getDouble("longitude"));
				cachedCoordinateById = new Pair(businessId, loc);
			}
		} catch (Exception e) {
			Log.e(TAG, "getLocationByBussinesId error", e);
			e.printStackTrace();
		}
		return loc;
	}

	// 按key排序拼接参数，用appkey和secret做SHA-1签名，返回URL的query部分
	private static String signRequest(final Map<String, String> param) throws UnsupportedEncodingException,
					NoSuchAlgorithmException {
		// Example: {format=json, city=X} sorts to city, format. The signed text is key + "cityX" +
		// "formatjson" + secret, and the result is "city=X&format=json&appkey=key&sign=HEX".
		String[] keys = param.keySet().toArray(new String[0]);
		// Sorting makes both the signature and the query independent of HashMap iteration order.
		Arrays.sort(keys);

		final StringBuilder paramString = new StringBuilder();
		paramString.append(dianpingKey);
		for (String key : keys)
			paramString.append(key).append(param.get(key));
		paramString.append(dianpingSecret);

		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// The digest covers the raw values; only the query part below URL-encodes them.
		byte[] code = paramString.toString().getBytes("UTF-8");
		md.update(code, 0, code.length);

		byte[] paramSign = md.digest();
		String paramSignHex = StringUtils.toHex(paramSign).toUpperCase();

		StringBuilder url = new StringBuilder();
		for (String key : keys)
			url.append(key).append('=').append(URLEncoder.encode(param.get(key), "UTF-8")).append('&');

		// appkey is added outside the sorted loop and is not encoded; it is part of the signature
		// only as its leading text.
		url.append("appkey=").append(dianpingKey).append('&');
		url.append("sign=").append(paramSignHex);

		return url.toString();
	}

	/**
	 * Takes the admin area of the first Address returned by a_2. An empty list, a null admin area,
	 * or any exception (including a null list) falls back to geocodeViaGoogle.
	 */
	private String getAdminAreaName(final double latitude, final double longitude) {
		String result = null;

		try {
			final com.amap.mapapi.a.a_2 geoCoder = new com.amap.mapapi.a.a_2(
					this.context);

			final List addresses = geoCoder.a(latitude, longitude);
			if (addresses.size() != 0) {
				final Address firstAddress = (Address) addresses.get(0);
				result = firstAddress.getAdminArea();
			} else {
				Log.i(TAG, "Address GeoPoint NOT Found.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result == null) {
			result = geocodeViaGoogle(latitude, longitude);
		}

		return result;
	}

	/**
	 * Returns the first city from the resource list, in list order, that occurs inside the given
	 * name; "Foo City" with an entry "Foo" gives "Foo". With no match the input comes back
	 * unchanged, and null stays null.
	 */
	private static String matchCityName(final String cityName) {
		if (cityName != null) {
			for (String city : cityNames) {
				if (cityName.contains(city))
					return city;
			}
		}

		return cityName;
	}

	// ---------Google Geocoding-----------
	private static String geocodeViaGoogle(final double latitude, final double longitude) {
		String result = null;
		try {
			final String latlng = latitude + "," + longitude;
			// The comma becomes %2C, e.g. "31.2,121.5" is sent as "31.2%2C121.5".
			final String query = String.format("latlng=%s", URLEncoder.encode(latlng, "UTF-8"));
			final JSONObject json = fetchJson("http://maps.google.com/maps/api/geocode/json?sensor=true&language=zh_CN&" + query);
			final JSONArray addresses = json.getJSONArray("results");
			if (addresses.length() > 0) {
				final JSONObject address = addresses.getJSONObject(0);
				JSONArray components = address.getJSONArray("address_components");
				final int componentCount = components.length();
				for (int i=0; i<componentCount; i++) {
					JSONObject component = components.getJSONObject(i);
					JSONArray types = component.getJSONArray("types");
					String type = types.getString(0);
					if (type.equals("neighborhood") || type.equals("sublocality") ||
					    type.equals("locality")) {
						result = component.getString("long_name"); 
					} else if (type.equals("administrative_area_level_1")) {
						String province = component.getString("long_name");
					} else if (type.equals("country")) {
						String country = component.getString("long_name");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static JSONObject fetchJson(final String url) {
		String responseString = null;
		try {
			responseString = fetchUrl(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Starts as an empty object, so a parse failure hands back {} and the caller's
		// getJSONArray("results") throws, which leads to a null result.
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject(responseString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return(json);
	}

}
