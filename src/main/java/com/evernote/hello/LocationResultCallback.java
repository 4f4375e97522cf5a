/*
 * Receives the reverse-geocode result started by GoogleMapSuggestionClickListener for the current
 * location. It stores the geocode place on the activity, applies a new contact Place built from
 * the coordinates and formatted address, posts an address-field refresh to the UI thread, clears
 * and locks both search fields, and finally centers the map or rebuilds the places list.
 */
package com.evernote.hello;

import com.evernote.hello.contact.Place;
import com.evernote.hello.location.GeocodeCallback;
import com.evernote.sdk.util.AppUtils;

final class LocationResultCallback implements GeocodeCallback {
    final GoogleMapSuggestionClickListener parent;

    LocationResultCallback(GoogleMapSuggestionClickListener suggestionClickListener) {
        this.parent = suggestionClickListener;
    }

    @Override
    public final void onAddressResolved(double lat, double lon, com.evernote.hello.location.Place geoAddress) {
        // A null result at exactly 0.0, 0.0 is treated as a failed lookup and ignored; a null
        // result at any other point still proceeds with an empty location Place, so the
        // coordinates are kept.
        if (geoAddress == null && lon == 0.0d && lat == 0.0d) {
            return;
        }
        if (geoAddress == null) {
            geoAddress = new com.evernote.hello.location.Place();
        }
        geoAddress.setLatitude(lat);
        geoAddress.setLongitude(lon);
        this.parent.activity.geoAddress = geoAddress;
        // Two Place classes meet here: the location-package one holds the geocode result, while
        // this contact Place is what applyPlace takes.
        Place place = new Place();
        place.setLatitude(lat);
        place.setLongitude(lon);
        place.setAddress(geoAddress.getFormattedAddress());
        this.parent.activity.applyPlace(place);
        this.parent.activity.runOnUiThread(new RefreshRunnable(this));
        this.parent.activity.enterPlaceField.getText().clear();
        this.parent.activity.enterPlaceField.setFocusable(false);
        this.parent.activity.addressSearch.setFocusable(false);
        AppUtils.hideKeyboard(this.parent.activity.getApplicationContext(), this.parent.activity.addressSearch);
        // Map mode calls centerMap with the activity's coordinates and 17. Otherwise the places
        // list is rebuilt.
        if (this.parent.activity.showMap) {
            this.parent.activity.centerMap(this.parent.activity.latitude, this.parent.activity.longitude, 17);
        } else {
            this.parent.activity.setupPlacesList();
        }
    }
}
