package com.evernote.hello.location;

/**
 * Represents single-location details.
 */
public final class Place {
	/**
	 * Mutable holder with no validation. Unset strings are null, unset coordinates NaN and the
	 * unset timestamp -1. The has methods test only for null.
	 */
	private String city;
	private String country;
	private String isoCountryCode;
	private String placeWebSite;
	private String formattedAddress;
	private String googleId;
	private String googleReference;
	/**
	 * NaN marks an unknown coordinate. Test it with Double.isNaN, since NaN never equals itself.
	 */
	private double latitude = Double.NaN;
	private double longitude = Double.NaN;
	private String encounterLocation;
	private String name;
	private String placeName;
	private String state;
	private String street;
	private String timeZoneName;
	private String url;
	private String vicinity;
	private String zipCode;
	/**
	 * -1 means no timestamp has been recorded.
	 */
	private long timestamp = -1l;
	private String place;

	/**
	 * Each reset touches one field, so their order does not matter. Street, isoCountryCode and
	 * placeWebSite have no reset and start at Java's default null.
	 */
	public Place() {
		resetCountry();
		resetState();
		resetCity();
		resetFormattedAddress();
		resetLatitude();
		resetLongitude();
		resetGoogleId();
		resetGoogleReference();
		resetTimestamp();
		resetEncounterLocation();
		resetName();
		resetPlaceName();
		resetTimeZoneName();
		resetUrl();
		resetVicinity();
		resetZipCode();
		resetPlace();
	}

	/**
	 * An empty string counts as present.
	 */
	public boolean hasCity() {
		return city != null;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	private void resetCity() {
		this.city = null;
	}

	public boolean hasCountry() {
		return country != null;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	private void resetCountry() {
		this.country = null;
	}

	/**
	 * @param formattedAddress the formattedAddress to set
	 */
	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public String getFormattedAddress() {
		return this.formattedAddress;
	}

	private void resetFormattedAddress() {
		this.formattedAddress = null;
	}

	/**
	 * @param googleId the googleId to set
	 */
	public void setGoogleId(String googleId) {
		this.googleId = googleId;
	}

	private void resetGoogleId() {
		this.googleId = null;
	}

	/**
	 * @param googleReference the googleReference to set
	 */
	public void setGoogleReference(String googleReference) {
		this.googleReference = googleReference;
	}

	private void resetGoogleReference() {
		this.googleReference = null;
	}

	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	private void resetLatitude() {
		this.latitude = Double.NaN;
	}

	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	private void resetLongitude() {
		this.longitude = Double.NaN;
	}

	private void resetEncounterLocation() {
		this.encounterLocation = null;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	private void resetName() {
		this.name = null;
	}

	private void resetPlaceName() {
		this.placeName = null;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	private void resetState() {
		this.state = null;
	}

	public boolean hasStreet() {
		return street != null;
	}

	/**
	 * @param street the street to set
	 */
	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * @return the street
	 */
	public String getStreet() {
		return street;
	}

	private void resetTimeZoneName() {
		this.timeZoneName = null;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	private void resetUrl() {
		this.url = null;
	}

	/**
	 * @param vicinity the vicinity to set
	 */
	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}

	private void resetVicinity() {
		this.vicinity = null;
	}

	/**
	 * @param zipCode the zipCode to set
	 */
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	private void resetZipCode() {
		this.zipCode = null;
	}

	/**
	 * @param isoCountryCode the isoCountryCode to set
	 */
	public void setIsoCountryCode(String isoCountryCode) {
		this.isoCountryCode = isoCountryCode;
	}

	/**
	 * @param placeWebSite the placeWebSite to set
	 */
	public void setPlaceWebSite(String placeWebSite) {
		this.placeWebSite = placeWebSite;
	}

	/**
	 * @param place the place to set
	 */
	public void setPlace(String place) {
		this.place = place;
	}

	/**
	 * @return the place
	 */
	public String getPlace() {
		return place;
	}

	private void resetPlace() {
		this.place = null;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		// Every field is listed, including those without getters. Labels carry an m prefix and
		// some differ from the field names, e.g. encounterLocation.
		return "Place [mCity=" + city + ", mCountry=" + country + ", mIsoCountryCode=" + isoCountryCode
				+ ", mPlaceWebSite=" + placeWebSite + ", mFormattedAddress=" + formattedAddress
				+ ", mGoogleId=" + googleId + ", mGoogleReference="
				+ googleReference + ", mLatitude=" + latitude + ", mLongitude="
				+ longitude + ", mEncounterLocationAsEnteredByHumanBeing=" + encounterLocation + ", mName="
				+ name + ", mPlaceName=" + placeName + ", mState=" + state
				+ ", mStreet=" + street + ", mTimeZoneName=" + timeZoneName + ", mUrl=" + url
				+ ", mVicinity=" + vicinity + ", mZipCode=" + zipCode + ", mPlace=" + place + "]";
	}

	private void resetTimestamp() {
		this.timestamp = -1l;	
	}

}
