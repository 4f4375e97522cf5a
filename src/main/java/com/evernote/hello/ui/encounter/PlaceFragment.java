/*
 * Lets the user pick the place for an encounter and reports it to the host PlaceSelectionListener.
 * Building the view restores any saved state, lists places in a PlaceAdapter with the current
 * place pinned on top, and asks ContactSyncHandler for all places, whose replies arrive through
 * handler. onCustomPlacesLoaded then asks PlacesFinder for places near the restored location. The
 * original* fields hold the current choice and are overwritten by selectPlace, while place,
 * address and the picked coordinates hold the restored choice; finishPicking chooses between the
 * two, reports the result and pops the fragment.
 */
package com.evernote.hello.ui.encounter;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evernote.hello.R;
import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.contact.Place;
import com.evernote.hello.location.PlacesFinder;
import com.evernote.hello.ui.ActionBarFragment;
import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.util.StringUtils;

public class PlaceFragment extends ActionBarFragment
{

    private static final String TAG = PlaceFragment.class.getSimpleName();
    private String address;
    View addNewPlaceField;
    EditText addPlaceField;
    private View addButton;
    private long encounterId;
    private Handler handler;
    ProgressBar progressBar;
    /**
     * Restored from saved state; finishPicking reports these coordinates only while the pinned top
     * entry stays selected.
     */
    double pickedLatitude;
    double pickedLongitude;
    private ListView placeList;
    private PlaceSelectionListener listener;
    private String place;
    PlaceAdapter placesAdapter;
    private ContactSyncHandler sdkClient;
    private EditText searchField;
    String originalPlace;
    String originalAddress;
    private double originalLatitude;
    private double originalLongitude;
    private Location location;
    /**
     * True only while the pinned top entry inserted by loadPlaces is in effect; prepareNewPlace
     * clears it.
     */
    boolean suggestionSelected;

    public PlaceFragment()
    {
        // Created in the constructor so that it exists before loadPlaces hands it to
        // ContactSyncHandler; it is bound to the looper of the constructing thread.
        handler = new Handler(new PlaceMessageHandler(this));
    }

    final void selectPlace(Place selectedPlace)
    {
        originalPlace = selectedPlace.getName();
        originalLatitude = selectedPlace.getLatitude();
        originalLongitude = selectedPlace.getLongitude();
        originalAddress = selectedPlace.getAddress();
    }

    private void loadPlaces()
    {
        placesAdapter = new PlaceAdapter(this, activity);
        placeList.setAdapter(placesAdapter);
        placeList.setOnItemClickListener(new PlaceItemClickListener(this));
        // A pinned entry is added only when an address is known. A blank place name falls back to
        // the address, so the entry's name and address then show the same text.
        if(!StringUtils.isBlank(originalAddress))
        {
            Place topPlace = new Place();
            if(!StringUtils.isBlank(originalPlace))
                topPlace.setName(originalPlace);
            else
                topPlace.setName(originalAddress);
            topPlace.setAddress(originalAddress);
            topPlace.setLatitude(originalLatitude);
            topPlace.setLongitude(originalLongitude);
            topPlace.setExact(true);
            placesAdapter.insertPlaceAtTop(topPlace);
            suggestionSelected = true;
        }
        sdkClient = new ContactSyncHandler(handler);
        // The handler passed in is the one wired to PlaceMessageHandler.
        sdkClient.requestAllPlaces();
    }

    private void restoreState(Bundle savedState)
    {
        pickedLatitude = savedState.getDouble("BUNDLE_LATITUDE");
        pickedLongitude = savedState.getDouble("BUNDLE_LONGITUDE");
        // Within this class location is only set here; while it is null, onCustomPlacesLoaded just hides
        // the progress bar.
        location = new Location("");
        location.setLongitude(pickedLongitude);
        location.setLatitude(pickedLatitude);
        address = savedState.getString("BUNDLE_ADDRESS");
        originalAddress = address;
        place = savedState.getString("BUNDLE_PLACE");
        originalPlace = place;
        encounterId = savedState.getLong("BUNDLE_ENCOUNTER_ID");
    }

    /**
     * A typed place replaces the suggestion at the top, so finishPicking reports the chosen place.
     */
    final void prepareNewPlace()
    {
        suggestionSelected = false;
    }

    final void saveNewPlace(Place newPlace)
    {
        // sdkClient exists only after loadPlaces has run from createContentView, so this call
        // needs the view to have been built.
        sdkClient.requestSaveContact(newPlace);
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup viewgroup, Bundle savedInstanceState)
    {
        // Restoring must come before loadPlaces, because loadPlaces reads originalAddress and
        // originalPlace to build the pinned entry.
        if(savedInstanceState != null)
            restoreState(savedInstanceState);
        viewgroup = (ViewGroup)inflater.inflate(R.layout.place_fragment, viewgroup, false);
        viewgroup.setOnTouchListener(new PlaceTouchListener(this));
        placeList = (ListView)viewgroup.findViewById(R.id.place_list);
        progressBar = (ProgressBar)viewgroup.findViewById(R.id.progress);
        searchField = (EditText)viewgroup.findViewById(R.id.enter_place);
        searchField.addTextChangedListener(new PlaceSearchWatcher(this));
        searchField.setOnEditorActionListener(new PlaceEditorActionListener(this));
        addPlaceField = (EditText)viewgroup.findViewById(R.id.add_place);
        addNewPlaceField = viewgroup.findViewById(R.id.add_new_place_field);
        addButton = viewgroup.findViewById(R.id.add_button);
        addButton.setOnClickListener(new PlaceAddClickListener(this));
        ActionBar actionBar = getActionBar();
        // 8 is View.GONE, so the more-menu button is hidden.
        actionBar.setMoreMenuButtonVisibility(8);
        actionBar.setOnIconClickListener(new PlaceCloseClickListener(this));
        loadPlaces();
        return viewgroup;
    }

    /**
     * In every other case the original* fields are reported, which means the last selectPlace
     * result or the restored values.
     */
    final void finishPicking()
    {
        // The saved place is kept while its entry at the top of the list is still the selected one
        if(listener != null)
            if(suggestionSelected && placesAdapter.getSelectedPosition() == 0)
                listener.onPlaceSelected(encounterId, place, address, pickedLatitude, pickedLongitude);
            else
                listener.onPlaceSelected(encounterId, originalPlace, originalAddress, originalLatitude, originalLongitude);
        // The fragment is popped even when no listener is attached.
        getFragmentManager().popBackStack();
    }

    @Override
    public final void onAttach(Activity hostActivity)
    {
        super.onAttach(hostActivity);
        // Without a PlaceSelectionListener host, finishPicking reports nothing.
        if(hostActivity instanceof PlaceSelectionListener)
            listener = (PlaceSelectionListener)hostActivity;
    }

    @Override
    public final void onPause()
    {
        // After the superclass call, the soft keyboard opened for searchField is hidden so that it
        // does not outlive the paused fragment.
        super.onPause();
        ((InputMethodManager)activity.getSystemService("input_method")).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // These keys match the ones read in restoreState.
        outState.putDouble("BUNDLE_LATITUDE", pickedLatitude);
        outState.putDouble("BUNDLE_LONGITUDE", pickedLongitude);
        outState.putString("BUNDLE_ADDRESS", address);
        outState.putString("BUNDLE_PLACE", place);
        outState.putLong("BUNDLE_ENCOUNTER_ID", encounterId);
    }

    final void onCustomPlacesLoaded()
    {
        // When a location is set, the progress bar stays visible here and results go to
        // PlaceLocationCallback; 8 is View.GONE.
        if(location != null)
            (new PlacesFinder(activity)).requestPlaces(location, new PlaceLocationCallback(this));
        else
            progressBar.setVisibility(8);
    }

}
