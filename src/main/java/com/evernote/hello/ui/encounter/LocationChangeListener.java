package com.evernote.hello.ui.encounter;

/**
 * Handles a chosen place by saving it through the syncer and then showing the same name, address
 * and coordinates in the location widget.
 */
final class LocationChangeListener implements PlaceSelectionListener {
    final EncounterFragment fragment;

	LocationChangeListener(EncounterFragment encounterFragment)
	{
		this.fragment = encounterFragment;
	}

 	@Override
	public final void onPlaceSelected(long itemId, String usableName, String address, double latitude, double longitude) {
		fragment.syncer.requestUpdateContactLocation(itemId, usableName, address, latitude, longitude);
		this.fragment.updateLocationWidget(itemId, usableName, address, latitude, longitude);
	}


}
