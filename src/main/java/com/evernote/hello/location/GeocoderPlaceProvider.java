package com.evernote.hello.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * A reverse-geocoder implementation using the built-in Android geocoder.
 */
class GeocoderPlaceProvider extends AddressLookup {
	
	private static final String TAG3 = GeocoderPlaceProvider.class.getSimpleName();
	
	/**
	 * Non-null only in fallback mode. It is set once the platform geocoder gave no place and the
	 * fallback did, so later calls skip the platform geocoder entirely. It is cleared again
	 * whenever the fallback also returns nothing.
	 */
	GoogleGeocoder fallbackProvider = null;
			
	public GeocoderPlaceProvider(Context context) {
		super(context);
	}

	/**
	 * {@inheritDoc}
	 * @throws GeocodeException Address couldn't be determined for some reason.
	 */
	@Override
	public final Place reverseGeocode(Location location) throws GeocodeException {
		final Place place;
		// A null location yields a null place, not an exception.
		if ( location != null ) {
			place = reverseGeocode(location.getLatitude(), location.getLongitude());
		} else {
			place = null;
		}
		return place;
	}

	/**
	 * {@inheritDoc}
	 * @throws GeocodeException Address couldn't be determined for some reason.
	 */
	@Override
	public final Place reverseGeocode(final double latitude, final double longitude) throws GeocodeException {
		Place place = null;
		
		/*
		 * If the fallback geocoder is not null, then we are in fallback mode
		 * due to a failure when using the Android geocoder.
		 */
		if ( fallbackProvider != null ) {
			place = fallbackProvider.reverseGeocode(latitude, longitude);
			if ( place == null ) {
				fallbackProvider = null;
			}
		} else {
			// A new geocoder is made per call, with the device locale so names come back in the
			// user's language.
			final Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
			// An IOException or an empty result leaves place null, which sends this call to the
			// fallback below.
			try {
				// Only one match is requested, and only the first is used.
				final List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
				if ( addresses != null && !addresses.isEmpty() ) {
					final Address firstAddress = addresses.get(0);
					place = new Place();
					place.setCountry(firstAddress.getCountryName());
					place.setState(firstAddress.getAdminArea());
					place.setCity(getCityName(firstAddress));
					place.setFormattedAddress(getFullAddress(firstAddress));
					place.setPlace(getFirstAddressLine(firstAddress));					
				}
			} catch (IOException e) {
			}
			/*
			 * If the place is still null then the Android geocoder may have crapped out.
			 * So let's use a fallback geocoder to try to get the place.
			 */
			if ( place == null ) {
				try {
					// Any exception from the fallback is caught here, not just GeocodeException.
					fallbackProvider = new GoogleGeocoder(this.context);
					place = fallbackProvider.reverseGeocode(latitude, longitude);
				} catch (Exception e) {
					/*
					 * Nothing to do. Place will already be null if exception encountered.
					 */
				}
				/*
				 * If the fallback geocoder failed, set back to null so it it tried again later.
				 */
				if ( place == null ) {
					fallbackProvider = null;
				}
			}
		}
		
		return place;
	}

	/**
	 * Returns a String value containing the best available city name. Checks
	 * the locality, followed by the sub-admin area, followed by the sub-locality.
	 * 
	 * @param place the place where the location exists.
	 * @return the name of the nearest city.
	 */
	private static String getCityName(Address place) {
		// Empty strings count as missing at each step, so the result can still be null or empty
		// when all three are absent.
		String city = null;
		if (place != null) {
			city = place.getLocality();
			if (TextUtils.isEmpty(city)) {
				city = place.getSubAdminArea();
				if (TextUtils.isEmpty(city)) {
					city = place.getSubLocality(); 
				}
			}
		}
		return city;
	}
	
	private static String getFirstAddressLine(Address address) {
		String addressLine = null;
		// getMaxAddressLineIndex is -1 when the address has no lines.
		final int maxAddressLineIndex = address.getMaxAddressLineIndex();
		if ( maxAddressLineIndex >= 0 ) {
			addressLine = address.getAddressLine(0);
		}
		return addressLine;
	}

	/**
	 * Makes a one-line address.
	 */
	private static String getFullAddress(Address address) {
		String fullAddress = null;
		final int maxAddressLineIndex = address.getMaxAddressLineIndex();
		// This needs at least two lines (index > 0), so a single-line address gives null. Example:
		// lines "1 Main St" and "Springfield" give "1 Main St, Springfield".
		if ( maxAddressLineIndex > 0 ) {
			fullAddress = "";
			for ( int i = 0; i <= maxAddressLineIndex; i++ ) {
				if ( i > 0 ) {
					fullAddress += ", ";
				}
				fullAddress += address.getAddressLine(i);
			}
		}
		return fullAddress;
	}

}
