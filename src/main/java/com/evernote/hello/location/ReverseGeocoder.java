/*
 * Turns coordinates into a Place holding country, state, city, a joined address and the first
 * address line, built from the first Address returned by com.amap.mapapi.a.a_2. When that gives
 * nothing, a GoogleGeocoder is created and kept in fallbackGeocoder. While the fallback keeps
 * answering, later calls go straight to it. A null answer clears the field, so the next call
 * starts from a_2 again.
 */
package com.evernote.hello.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import java.util.List;

/**
 * Reverse geocoder 反地理编码（把地理坐标点变成地标的过程）class.
 * 
 * 利用经纬度坐标 返回该坐标的地图位置，operation for finding an address or an place from a location point
 */
public class ReverseGeocoder extends AddressLookup {
	private static final String TAG2 = ReverseGeocoder.class.getSimpleName();

	public ReverseGeocoder(Context context) {
		super(context);
	}

	/**
	 * Non-null only after the fallback has produced a Place.
	 */
	GoogleGeocoder fallbackGeocoder = null;

	/**
	 * 利用location的经纬度，location为null时返回null
	 */
	@Override
	public final Place reverseGeocode(Location location) throws GeocodeException {

		if (location != null) {
			return reverseGeocode(location.getLatitude(), location.getLongitude());
		} else {
			return null;
		}
	}

	/*接受地理坐标点
	 * 先用高德(AutoNavi)，没有结果时改用 GoogleGeocoder
	 */
	@Override
	public final Place reverseGeocode(final double latitude, final double longitude) throws GeocodeException {

		Place place = null;
		if (fallbackGeocoder != null) {
			// A GeocodeException thrown here propagates, unlike the first fallback attempt below,
			// which catches everything.
			place = fallbackGeocoder.reverseGeocode(latitude, longitude);
		} else {
			final com.amap.mapapi.a.a_2 geocoder = new com.amap.mapapi.a.a_2(context);
			try {
				final List addresses = geocoder.a(latitude, longitude);
				if (addresses != null && addresses.size() > 0) {
					final Address address = (Address) addresses.get(0);
					place = new Place();
					place.setCountry(address.getCountryName());
					place.setState(address.getAdminArea());
					place.setCity(getCity(address)); 
					place.setFormattedAddress(getFullAddress(address));
					place.setPlace(getFirstAddressLine(address));
				}
			} catch (final com.amap.mapapi.core.a_2 e) {
				e.printStackTrace();
			}
			if (place == null) {
				try {
					fallbackGeocoder = new GoogleGeocoder(context);
					place = fallbackGeocoder.reverseGeocode(latitude, longitude);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (place == null) {
					fallbackGeocoder = null;
				}
			}
		}
		return place;
	}
	
	/**
	 * Tries locality, then sub-admin area, then sub-locality, moving on only when the previous
	 * value is null or empty. The result can still be null or empty.
	 */
	private static String getCity(final Address address) {
		String city = null;
		if (address != null) {
			city = address.getLocality();
			if (TextUtils.isEmpty(city)) {
				city = address.getSubAdminArea();
				if (TextUtils.isEmpty(city)) {
					city = address.getSubLocality();
				}
			}
		}
		return city;
	}

	private static String getFirstAddressLine(final Address address) {
		String addressLine = null;
		// getMaxAddressLineIndex is -1 when the address has no lines, which leaves the result
		// null.
		if (address.getMaxAddressLineIndex() >= 0) {
			addressLine = address.getAddressLine(0);
		}
		return addressLine;
	}

	/**
	 * Joins all lines only when there are at least two: [A, B, C] gives "A, B, C". A single line
	 * gives null.
	 */
	private static String getFullAddress(final Address address) {
		String addressLine = null;
		final int max = address.getMaxAddressLineIndex();
		if (max > 0) {
			addressLine = "";
			for (int i = 0; i <= max; ++i) {
				if (i > 0) {
					addressLine += ", ";
				}
				addressLine += address.getAddressLine(i);
			}
		}
		return addressLine;
	}
}
