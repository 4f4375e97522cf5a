/*
 * Lets the user choose a place name, address and coordinates for an encounter, either in a map
 * mode with a pin and an address search field or in a list mode showing places near the chosen
 * point. Starting values come from the launching intent extras or a saved bundle through
 * restoreState. The latitude, longitude, address and place fields are shared by the map, the place
 * list, the helper listeners and the background tasks. Pin moves and address choices go through
 * lookupAddress, whose reverse geocode reply returns through onAddressResolved and is applied only
 * if it matches the latest request. A latitude and longitude of both zero is treated everywhere as
 * "no location set".
 */
package com.evernote.hello;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.c.c;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapView;
import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.actionbar.ActionItem;
import com.evernote.hello.contact.Place;
import com.evernote.hello.location.AddressLookup;
import com.evernote.hello.location.AddressUtil;
import com.evernote.hello.location.GeocodeCallback;
import com.evernote.hello.location.LocationClientListener;
import com.evernote.hello.location.PlacesFinder;
import com.evernote.hello.location.ReverseGeocoder;
import com.evernote.hello.location.SetAddressAsynchTask;
import com.evernote.hello.ui.adapters.AddressAutoCompleteAdapter;
import com.evernote.hello.ui.adapters.PlaceAdapter;
import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.util.AppUtils;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements GeocodeCallback so that replies from the SetAddressAsynchTask started in
 * lookupAddress arrive at onAddressResolved.
 */
public class EncounterLocationAutoNaviActivity extends MapActivity implements GeocodeCallback {

    private static final String TAG = EncounterLocationAutoNaviActivity.class.getSimpleName();

    private static final String BUNDLE_ADDRESS = "BUNDLE_ADDRESS";
    private static final String BUNDLE_PLACE = "BUNDLE_PLACE";
    private static final String BUNDLE_LATITUDE = "BUNDLE_LATITUDE";
    private static final String BUNDLE_LONGITUDE = "BUNDLE_LONGITUDE";
    private static final String BUNDLE_ENCOUNTER_ID = "BUNDLE_ENCOUNTER_ID";
    private static final String BUNDLE_SHOW_MAP = "BUNDLE_SHOW_MAP";
    private static final String BUNDLE_INITIAL_ADDRESS = "BUNDLE_INITIAL_ADDRESS";
    private static final String BUNDLE_INITIAL_PLACE = "BUNDLE_INITIAL_PLACE";
    private static final String BUNDLE_INITIAL_LATITUDE = "BUNDLE_INITIAL_LATITUDE";
    private static final String BUNDLE_INITIAL_LONGITUDE = "BUNDLE_INITIAL_LONGITUDE";
    private static final String BUNDLE_RETURN_TO_MAP = "BUNDLE_RETURN_TO_MAP";
    private static final String BUNDLE_NO_LOCATION_WARNING_DISABLED = "BUNDLE_NO_LOCATION_WARNING_DISABLED";

    /**
     * Milliseconds compared with SystemClock.uptimeMillis in lookupAddress; only forced lookups
     * are held back within this window after the previous lookup.
     */
    static final long ADDRESS_LOOKUP_THROTTLE = 500;
    /**
     * Milliseconds used for both the weight animation and the fade-and-scale animation of the
     * address search header, so the two finish together.
     */
    private static final long ANIM_LENGTH = 300;

    /**
     * True in map mode, false in list mode; restoreState defaults it to false.
     */
    boolean showMap;
    View placesProgress;
    MapView mapView;
    View placesListContainer;
    private TextView warningMessage;
    View addNewPlaceField;
    String placeInstructionalText;
    private Animation placeListAnimation;

    View addressSearchContainerShadow;
    private View addressSearchLabel;
    EditText enterPlaceField;
    EditText addPlaceField;
    private View addressSearchAndLine;
    View addressSearchLine;

    private ActionBar actionBar;
    /**
     * Current coordinates in degrees; the pair (0, 0) means no location and suppresses list
     * requests, address lookups and the high zoom.
     */
    double latitude;
    double longitude;
    ListView placeList;
    /**
     * 3 when no location is set, otherwise the requested zoom (17 from the mode switch); moveMap
     * recomputes it on each call.
     */
    private int zoomLevel = 3;
    private String initialAddress;
    private String initialPlace;
    /**
     * Copied from the intent on the first start and then carried unchanged through saved states;
     * they set the default of noLocationWarningDisabled.
     */
    private double initialLatitude;
    private double initialLongitude;
    String address;
    TextView addPlaceInstructional;
    String place;
    private WeightAnimation addressSearchAnimation;
    /**
     * Coordinates of the most recent reverse geocode request; onAddressResolved drops any reply
     * for a different point, so replies from older requests are ignored.
     */
    private double lastRequestLatitude;
    private double lastRequestLongitude;
    View poweredByLogo;
    long encounterId;
    private AutoNaviDragOverlay pinOverlay;
    private BroadcastReceiver connectivityReceiver;

    // GeoCoder
    private PlacesFinder addressGeocoder;

    /**
     * When true, updateWarningMessage never shows the no-location banner; it is still overridden
     * by the no-network banner.
     */
    boolean noLocationWarningDisabled;

    // Async Handler
    Handler handler = new Handler(new AutoNaviSearchResultHandler(this));

    // Asynch classes to help handle requests
    private ContactSyncHandler encounterSaver;
    /**
     * Last reverse geocode or suggestion-detail result; updateAddressText shows its formatted
     * address.
     */
    com.evernote.hello.location.Place resolvedAddress;
    /**
     * Last known device location, null until a fix exists; while it is null a location listener
     * stays registered.
     */
    Location currentLocation;
    PlaceAdapter placeAdapter;
    View placeFilterLine;
    /**
     * Uptime in milliseconds of the last started lookup; it starts at 0, so the first forced
     * lookup is never throttled.
     */
    private long lastAddressLookupTime;
    private View addButton;
    AutoCompleteTextView addressSearchField;
    AddressLookup addressResolver;
    /**
     * Chooses the back-button behaviour in handleBackPressed; restoreState defaults it to true.
     */
    private boolean returnToMap;
    Toast toast;
    AddressAutoCompleteAdapter addressAdapter;
    /**
     * Created once in refreshLocation and reused, so later refreshes register the same object
     * instead of a new one.
     */
    LocationClientListener locationListener = null;

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle wins over the intent; firstTime is false so the initial values are read
        // back from the bundle rather than reset to the current ones.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState, false);
        } else {
            if (getIntent() != null && getIntent().getExtras() != null) {
                // On the first start the extras set both the current values and the initial
                // values.
                restoreState(getIntent().getExtras(), true);
            }
        }

        setContentView(R.layout.encounter_location_autonavi_activity);

        // All asynchronous classes
        addressGeocoder = new PlacesFinder(this);
        // Replies arrive through onAddressResolved because SetAddressAsynchTask is given this
        // activity as its callback.
        addressResolver = new ReverseGeocoder(this);
        // Save and nearby-place requests report back through the handler, not by return value.
        encounterSaver = new ContactSyncHandler(handler);

        // Set global views
        warningMessage = (TextView) findViewById(R.id.warning_message);

        // Init Views
        initAddressSearch();
        // The order matters: initAddressSearch runs first so addressAdapter exists to receive the
        // device coordinates here, and so initMap can read addressSearchField, which lookupAddress
        // needs to be non-null.
        refreshLocation();
        initPlaceList();
        initMap();
        initActionBar();
        // A screen recreated in list mode shows and fills its list again; setMapMode would see no
        // change of mode and skip it.
        if (!showMap) {
            placesListContainer.setVisibility(View.VISIBLE);
            setupPlaceList();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The location source runs only between onResume and onPause, where it is stopped again.
        PeopleApp.getLocationSource().start(getApplicationContext());

        // Setup connectivity receiver/listener
        IntentFilter connIntentFilter = new IntentFilter();
        connIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // A new receiver is built on every resume and registered for connectivity changes until
        // onPause.
        connectivityReceiver = new AutoNaviConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, connIntentFilter);

        // Make sure warning text still valid
        updateWarningMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();

        PeopleApp.getLocationSource().stop();

        // unregister receiver if still running
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            // Clearing the reference keeps a second onPause from unregistering again, which
            // Android rejects with IllegalArgumentException.
            connectivityReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A listener still waiting for a first fix is released with the screen.
        if (locationListener != null && currentLocation == null) {
            PeopleApp.getLocationSource().removeListener(locationListener);
        }
    }

    /**
     * Updates the warning message banner at the top of the view.
     */
    final void updateWarningMessage() {

        // if network error
        if (!AppUtils.isNetworkConnected(getApplicationContext())) {
            // A missing network takes priority over the no-location warning; tapping this banner
            // is handled by AutoNaviKeyboardDismissListener.
            warningMessage.setText(getString(R.string.map_activity_no_internet));
            warningMessage.setOnClickListener(new AutoNaviKeyboardDismissListener(this));
            warningMessage.setVisibility(View.VISIBLE);
        }

        // else if no location show warning, do not show if explicitly disabled
        else if (!noLocationWarningDisabled && latitude == 0 && longitude == 0) {
            // Example: started with initial coordinates (0, 0) and no explicit flag, restoreState
            // leaves the warning enabled, so it shows until a location is set.
            warningMessage.setText(getString(R.string.map_activity_no_location_set));
            warningMessage.setVisibility(View.VISIBLE);
        } else {
            warningMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Switching to map mode through this method always recentres the map on the current
     * coordinates.
     */
    final void setMapMode(boolean mapMode) {
        setMapModeAnimated(mapMode, true);
    }

    private void setMapModeAnimated(boolean mapMode, boolean reposMap) {

        // An unchanged mode returns at once, so animations and the list request do not rerun; this
        // is why onCreate fills the list itself in list mode.
        if (showMap == mapMode) {
            return;
        }

        // The address search header is shown in list mode and hidden in map mode, hence the
        // negation.
        animateAddressSearch(!mapMode);
        showMap = mapMode;

        // The keyboard is hidden on every real mode change, whichever way.
        AppUtils.hideKeyboard(this, addressSearchField);

        if (showMap) {
            // Refilled while still focusable, so the text watcher copies the place into the add
            // field that OK reads.
            enterPlaceField.setText(place == null ? "" : place);
            // In map mode neither text field can take focus.
            addressSearchField.setFocusable(false);
            enterPlaceField.setFocusable(false);
            animatePlaceList(false);
            if (reposMap) {
                // Zoom 17 is requested, but moveMap still uses 3 while the stored coordinates are
                // (0, 0).
                moveMap(latitude, longitude, 17);
            }
        } else {
            // List mode starts with an empty place filter.
            enterPlaceField.getText().clear();
            animatePlaceList(true);
            // Each entry into list mode builds a new adapter and requests nearby places again.
            setupPlaceList();
        }
    }

    private void animatePlaceList(boolean show) {

        // A slide requested while the previous one is still running is dropped, not queued.
        if (placeListAnimation != null && !placeListAnimation.hasEnded()) {
            return;
        }

        if (show) {
            placeListAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_top);
            // grow_top shows the list and shrink_top hides it; what happens when each animation
            // ends is left to the listener attached here.
            placeListAnimation.setAnimationListener(new AutoNaviSlideAnimationListener(this));
        } else {
            placeListAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink_top);
            placeListAnimation.setAnimationListener(new AutoNaviShrinkAnimationListener(this));
        }

        placesListContainer.startAnimation(placeListAnimation);
    }

    private void animateAddressSearch(boolean show) {

        if (addressSearchAnimation != null && !addressSearchAnimation.hasEnded()) {
            return;
        }

        final float percentage;
        final Animation fadeScale;
        if (show) {
            // Showing and hiding pass the same magnitude with opposite signs to WeightAnimation.
            percentage = 0.2f;
            fadeScale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_and_scale);
        } else {
            percentage = -0.2f;
            fadeScale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_and_scale);
        }

        // Like the slide, a new header animation is skipped while the previous one is still
        // running (checked above).
        addressSearchAnimation = new WeightAnimation(addressSearchAndLine, addressSearchLabel, percentage);
        addressSearchAnimation.setDuration(ANIM_LENGTH);
        fadeScale.setDuration(ANIM_LENGTH);
        addressSearchAndLine.startAnimation(addressSearchAnimation);
        addressSearchLabel.startAnimation(fadeScale);
    }

    private void refreshLocation() {

        // May be null before the location source has any fix.
        currentLocation = PeopleApp.getLocationSource().getLastLocation();

        // The suggestion adapter gets the device position whenever one is known.
        if (currentLocation != null && addressAdapter != null) {
            addressAdapter.setLatitude(currentLocation.getLatitude());
            addressAdapter.setLongitude(currentLocation.getLongitude());
        }

        if (currentLocation == null) {
            // Only registered while no location is known; onDestroy removes it if a fix never
            // came.
            if (locationListener == null) {
                locationListener = new AutoNaviLocationListener(this);
            }
            PeopleApp.getLocationSource().addListener(locationListener);
        }
    }

    private void initPlaceList() {

        // Init local vars
        placesProgress = findViewById(R.id.places_progress);
        placeInstructionalText = getString(R.string.add_place_instructional);
        placesListContainer = findViewById(R.id.places_list_container);
        placeFilterLine = findViewById(R.id.place_filter_line);

        // Find the header and footer of the list
        placeList = (ListView) findViewById(R.id.place_list);
        // Header and footer are inflated without a parent and attached to the list below.
        View headerView = getLayoutInflater().inflate(R.layout.places_list_header, null);
        View footerView = getLayoutInflater().inflate(R.layout.places_list_footer_dianping, null);
        poweredByLogo = footerView.findViewById(R.id.powered_by_logo);
        addNewPlaceField = headerView.findViewById(R.id.add_new_place_field);

        // add the header view, not selectable: it holds the add-new-place row, no place
        placeList.addHeaderView(headerView, null, false);
        // The footer holds the powered-by logo, kept in poweredByLogo.
        placeList.addFooterView(footerView);

        // setup scroll behavior
        placeList.setOnScrollListener(new AutoNaviScrollListener(this));

        // Enter place text
        enterPlaceField = (EditText) findViewById(R.id.enter_place);
        // Starts unfocusable; clicks go to AutoNaviSearchFocusClickListener instead of opening the
        // keyboard directly.
        enterPlaceField.setFocusable(false);
        enterPlaceField.setOnClickListener(new AutoNaviSearchFocusClickListener(this));
        enterPlaceField.setOnFocusChangeListener(new AutoNaviFieldFocusListener(this));
        enterPlaceField.addTextChangedListener(new AutoNaviSearchTextWatcher(this));
        // The editor action closes the keyboard instead of moving focus.
        enterPlaceField.setOnEditorActionListener(new HideKeyboardOnEditorAction(this));

        // Add place text
        addPlaceField = (EditText) findViewById(R.id.add_place);
        addPlaceInstructional = (TextView) findViewById(R.id.add_place_instructional);
        addButton = findViewById(R.id.add_button);
        addButton.setOnClickListener(new AddressSearchClickListener(this));

        // Set after the text watcher is attached, so the watcher also runs for the initial place
        // text.
        enterPlaceField.setText(place == null ? "" : place);
    }

    private void initAddressSearch() {
        addressSearchContainerShadow = findViewById(R.id.address_search_container_shadow);
        addressSearchLabel = findViewById(R.id.address_search_label);
        addressSearchAndLine = findViewById(R.id.address_search_and_line);
        addressSearchLine = findViewById(R.id.address_search_line);
        addressSearchField = (AutoCompleteTextView) findViewById(R.id.address_search);
        // Starts unfocusable; clicks go to DropdownClickListener.
        addressSearchField.setFocusable(false);

        // A saved or passed address is kept; only when this field stays empty does initMap start a
        // reverse lookup.
        if (!TextUtils.isEmpty(address)) {
            addressSearchField.setText(address);
        }

        addressAdapter = new AddressAutoCompleteAdapter(this, addressSearchField);
        addressSearchField.setAdapter(addressAdapter);
        addressSearchField.setOnClickListener(new DropdownClickListener(this));
        addressSearchField.setOnFocusChangeListener(new FocusLineListener(this));
        // Choosing a suggestion is handled by SuggestionItemClickListener.
        addressSearchField.setOnItemClickListener(new SuggestionItemClickListener(this));
    }

    private void initMap() {
        mapView = (MapView) findViewById(R.id.map_view);
        Drawable pin = this.getResources().getDrawable(R.drawable.map_pin);
        // Drawables draw inside their bounds, so the pin's bounds are set to its own size before
        // the overlay uses it.
        pin.setBounds(0, 0, pin.getIntrinsicWidth(), pin.getIntrinsicHeight());
        // Bundle doubles default to 0, so NaN appears only if a caller put it there; then the
        // point comes from the map view instead.
        GeoPoint point = Double.isNaN(latitude) || Double.isNaN(longitude) ?
                mapView.g() : toGeoPoint(latitude, longitude);

        // Reverse geocodes only when no address text is shown, so a known address is not
        // overwritten at startup; the lookup is not forced, so the throttle does not apply.
        if (TextUtils.isEmpty(addressSearchField.getText().toString())) {
            lookupAddress(point, false);
        }

        OverlayItem item = new OverlayItem(point, "", "");
        pinOverlay = new AutoNaviDragOverlay(this, pin, item);

        // Set default zoom
        zoomLevel = latitude == 0 && longitude == 0 ? 3 : 17;

        mapView.l();
        mapView.setBuiltInZoomControls(true);
        mapView.h().a(zoomLevel);

        mapView.i().add(pinOverlay);
        // moveMap also moves the pin overlay to the same point.
        moveMap(latitude, longitude, zoomLevel);
    }

    /**
     * List mode with returnToMap switches back to map mode; map mode without returnToMap switches
     * to list mode; any other combination finishes the activity as usual.
     */
    final void handleBackPressed() {
        if (!showMap && returnToMap) {
            setMapMode(true);
        } else if (showMap && !returnToMap) {
            setMapMode(false);
        } else {
            super.onBackPressed();
        }
    }

    private void initActionBar() {

        // First ActionBar item - Cancelling activity
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        ActionItem cancelItem = new ActionItem(R.drawable.action_bar_cancel);
        // Cancel is added first and confirm second, which sets their order in the action bar.
        cancelItem.setOnClickListener(new CancelClickListener(this));

        // Add the action items
        actionBar.addItem(cancelItem);

        // Second ActionBar item - Confirming place in activity
        ActionItem confirmItem = new ActionItem(R.drawable.action_bar_ok);
        confirmItem.setOnClickListener(new AutoNaviConfirmClickListener(this));

        // Add the action items
        actionBar.addItem(confirmItem);

        // Set arrow visiblity in action bar
        actionBar.setArrowVisibility(View.VISIBLE);

        // Also set icon click behavior
        actionBar.setOnIconClickListener(new AutoNaviRefreshClickListener(this));

    }

    /**
     * Converts degrees to integer microdegrees; the int cast truncates toward zero, e.g. 31.2304
     * becomes about 31230400.
     */
    private static GeoPoint toGeoPoint(double latitude, double longitude) {
        return new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves every key restoreState reads, including the initial values, so a recreated screen
        // still knows its starting point.
        super.onSaveInstanceState(outState);
        outState.putDouble(BUNDLE_LATITUDE, latitude);
        outState.putDouble(BUNDLE_LONGITUDE, longitude);
        outState.putString(BUNDLE_ADDRESS, address);
        outState.putString(BUNDLE_PLACE, place);
        outState.putDouble(BUNDLE_INITIAL_LATITUDE, initialLatitude);
        outState.putDouble(BUNDLE_INITIAL_LONGITUDE, initialLongitude);
        outState.putString(BUNDLE_INITIAL_ADDRESS, initialAddress);
        outState.putString(BUNDLE_INITIAL_PLACE, initialPlace);
        outState.putLong(BUNDLE_ENCOUNTER_ID, encounterId);
        outState.putBoolean(BUNDLE_SHOW_MAP, showMap);
        outState.putBoolean(BUNDLE_RETURN_TO_MAP, returnToMap);
        outState.putBoolean(BUNDLE_NO_LOCATION_WARNING_DISABLED, noLocationWarningDisabled);
    }

    private void restoreState(Bundle bundle, boolean firstTime) {
        // Missing coordinates read as 0, which the rest of the code treats as no location.
        latitude = bundle.getDouble(BUNDLE_LATITUDE);
        longitude = bundle.getDouble(BUNDLE_LONGITUDE);
        address = bundle.getString(BUNDLE_ADDRESS);
        place = bundle.getString(BUNDLE_PLACE);

        if (firstTime) {
            initialLatitude = latitude;
            initialLongitude = longitude;
            initialAddress = address;
            initialPlace = place;
        } else {
            initialLatitude = bundle.getDouble(BUNDLE_INITIAL_LATITUDE);
            initialLongitude = bundle.getDouble(BUNDLE_INITIAL_LONGITUDE);
            initialAddress = bundle.getString(BUNDLE_INITIAL_ADDRESS);
            initialPlace = bundle.getString(BUNDLE_INITIAL_PLACE);
        }
        encounterId = bundle.getLong(BUNDLE_ENCOUNTER_ID);
        // Without saved values the screen opens in list mode and back returns to the map.
        showMap = bundle.getBoolean(BUNDLE_SHOW_MAP, false);
        returnToMap = bundle.getBoolean(BUNDLE_RETURN_TO_MAP, true);
        // Default: the warning is disabled when the initial coordinates are not both zero; e.g.
        // initial (52.5, 13.4) gives true, initial (0, 0) gives false.
        noLocationWarningDisabled = bundle.getBoolean(BUNDLE_NO_LOCATION_WARNING_DISABLED,
                (initialLatitude != 0 || initialLongitude != 0));
    }

    /**
     * Uses the place's coordinates as given, without the offset search.
     */
    final void onPlaceSelected(Place place) {
        applyPlace(place, false);
    }

    final void applyPlace(Place place, boolean fixOffset) {
        this.place = place.getName();
        this.address = place.getAddress();
        // With fixOffset the stored coordinates are left as they are and FixOffsetTask replaces
        // them and moves the map only if its search finds a match.
        if (!fixOffset) {
            this.latitude = place.getLatitude();
            this.longitude = place.getLongitude();
        } else {
            new FixOffsetTask(this, this).execute(place);
        }

        // A blank address is filled by a reverse lookup; it is not forced, so the throttle does
        // not apply.
        if (StringUtils.isBlank(address)) {
            lookupAddress(toGeoPoint(latitude, longitude), false);
        } else {
            // With a known address the title is updated on the UI thread instead.
            runOnUiThread(new AutoNaviTitleUpdater(this));
        }

        // Setting this text also runs the place field's text watcher.
        enterPlaceField.setText(this.place);
    }

    final void savePlace(Place place) {
        encounterSaver.requestSaveContact(place);
    }

    final void saveEncounter() {
        // An id of -1 means there is no encounter to update, so nothing is saved.
        if (encounterId != -1) {
            encounterSaver.requestUpdateContactLocation(encounterId, place, address, latitude, longitude);
        }
    }

    final void setupPlaceList() {

        // Init adapter for list
        placeAdapter = new PlaceAdapter(getApplicationContext());
        // The observer is registered on each new adapter, since a fresh adapter is created on
        // every call.
        placeAdapter.registerDataSetObserver(new AutoNaviEmptyListObserver(this));
        placeList.setAdapter(placeAdapter);
        placeList.setOnItemClickListener(new AutoNaviItemClickListener(this));

        // Fill the list with place data
        if (latitude != 0 || longitude != 0) {
            Location loc = new Location("");
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
            // Progress is shown and the list hidden until the reply to the request arrives through
            // the handler.
            placesProgress.setVisibility(View.VISIBLE);
            placeList.setVisibility(View.GONE);
            encounterSaver.requestContactsNearLocation(loc);
        }
    }

    /**
     * Requests places for the current coordinates, if any are set.
     */
    final void fetchAddress() {
        if (latitude != 0 || longitude != 0) {
            // Nothing is requested while the coordinates are (0, 0); results go to
            // AutoNaviNearbyListener.
            addressGeocoder.requestPlaces(latitude, longitude, new AutoNaviNearbyListener(this));
        }
    }

    void moveMap(double latitude, double longitude, int zoom) {

        // The zoom is chosen from the stored fields, not the arguments; e.g. stored (0, 0) with
        // zoom 17 still gives 3.
        zoomLevel = this.latitude == 0 && this.longitude == 0 ? 3 : zoom;

        // Any exception from the map calls is printed and swallowed, so a failed move leaves the
        // map where it was.
        try {
            if (mapView != null) {
                if (mapView.h() != null) {
                    mapView.h().a(zoomLevel);
                    GeoPoint point = toGeoPoint(latitude, longitude);
                    mapView.h().b(point);
                    if (pinOverlay != null) {
                        // The pin follows the same point the map is moved to.
                        pinOverlay.setItemPoint(point);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void lookupAddress(GeoPoint point, boolean forceUpdate) {
        // Despite its name, this holds the earliest uptime in milliseconds at which a forced
        // lookup may run; e.g. a last lookup at 10000 gives 10500, so a forced call at 10300
        // returns and one at 10500 proceeds.
        final long minutesElapsed = lastAddressLookupTime + ADDRESS_LOOKUP_THROTTLE;
        final boolean throttleExceeded = minutesElapsed <= SystemClock.uptimeMillis();
        // A null field means the address search has not been set up yet; unforced calls ignore the
        // throttle entirely.
        if (addressSearchField == null || (forceUpdate && !throttleExceeded)) {
            return;
        }
        // The request time and coordinates are stored before the task starts, so onAddressResolved
        // can match the reply against them.
        lastAddressLookupTime = SystemClock.uptimeMillis();
        lastRequestLatitude = AddressUtil.microdegreesToDegrees(point.b());
        lastRequestLongitude = AddressUtil.microdegreesToDegrees(point.a());
        // A point at (0, 0) is never sent for lookup.
        if (lastRequestLatitude != 0 || lastRequestLongitude != 0) {
            new SetAddressAsynchTask(addressResolver, lastRequestLatitude, lastRequestLongitude, this).execute();
        }
    }

    @Override
    public final void onAddressResolved(double latitude, double longitude,
            com.evernote.hello.location.Place address) {
        // The reply must carry exactly the last requested coordinates; a null result at (0, 0) is
        // also dropped.
        if (lastRequestLatitude != latitude || lastRequestLongitude != longitude
                || (address == null && longitude == 0 && latitude == 0)) {
            return;
        }

        // Create new address from the geocode resolution
        this.resolvedAddress = address == null ? new com.evernote.hello.location.Place() : address;

        // Set fields for this place
        this.resolvedAddress.setLatitude(latitude);
        // The result takes the requested coordinates, so the activity's coordinates become the
        // pin's point whatever the geocoder returned.
        this.resolvedAddress.setLongitude(longitude);

        this.latitude = this.resolvedAddress.getLatitude();
        this.longitude = this.resolvedAddress.getLongitude();
        this.address = this.resolvedAddress.getFormattedAddress();
        // The text fields are changed on the UI thread through AutoNaviUpdateRunnable.
        runOnUiThread(new AutoNaviUpdateRunnable(this));
    }

    final void updateAddressText() {
        // Shows empty text when nothing has been resolved yet.
        addressSearchField.setText(resolvedAddress == null ? "" : resolvedAddress.getFormattedAddress());
    }

    /**
     * Searches for the place by its name and chunks of its address near its coordinates
     * and moves the map to the position of the first match.
     */
    public static class FixOffsetTask extends AsyncTask<Place, Boolean, Place>{
        final EncounterLocationAutoNaviActivity activity;
        /**
         * Cast to Activity in searchLocation; applyPlace passes the activity for both arguments.
         */
        private Context context;

        public FixOffsetTask(EncounterLocationAutoNaviActivity encounterLocationAutoNaviActivity, Context context) {
            this.activity = encounterLocationAutoNaviActivity;
            this.context = context;
        }

        @Override
        protected Place doInBackground(Place... places) {

            // Only the first place passed in is used.
            String name = places[0].getName();
            String address = places[0].getAddress();
            double latitude = places[0].getLatitude();
            double longitude = places[0].getLongitude();
            // With the name placed first by getChunkedPattern, only the name and the first address
            // chunk are searched; e.g. [name, chunkA, chunkB] searches name, then chunkA, then
            // stops.
            int attempts = 2;

            for (String pattern : getChunkedPattern(address, name)) {
                if (attempts-- > 0) {
                    Place place = searchLocation(pattern, latitude, longitude);
                    if (place != null) {
                        return place;
                    }
                } else {
                    break;
                }
            }

            // Null when neither search found anything, which onPostExecute ignores.
            return null;
        }

        @Override
        protected void onPostExecute(Place place) {
            // Runs on the UI thread; on null the activity keeps the coordinates it had.
            if (place != null) {
                activity.latitude = place.getLatitude();
                activity.longitude = place.getLongitude();
                activity.moveMap(activity.latitude, activity.longitude, 17);
            }
        }

        private Place searchLocation(String address, double latitude, double longitude) {
            Place place = null;
            try {
                // Empty search text is skipped and gives null.
                if (!TextUtils.isEmpty(address)) {
                    com.amap.mapapi.c.b_2 builder = new com.amap.mapapi.c.b_2((Activity) context,
                            new c(address, ""));
                    // Coordinates are converted to microdegrees the same way as toGeoPoint.
                    GeoPoint location = new GeoPoint((int) (1e6 * latitude), (int) (1e6 * longitude));
                    builder.a(new com.amap.mapapi.c.d(location, 1500));
                    com.amap.mapapi.c.a_2 service = builder.a();
                    // Only the first result is used, and only when the search reports at least
                    // one.
                    if (service != null &&  service.a() > 0) {
                        List<PoiItem> pois = service.b();
                        if (pois != null && pois.size() > 0) {
                            PoiItem poiItem = pois.get(0);
                            place = new Place();
                            place.setName(poiItem.b());
                            place.setAddress(poiItem.c());
                            // Microdegrees are converted back to degrees with 1e-6.
                            place.setLatitude(poiItem.d().b() * 1e-6);
                            place.setLongitude(poiItem.d().a() * 1e-6);
                        }
                    }
                }
            } catch (com.amap.mapapi.core.a_2 e){
                // search failed, no place found
                place = null;
            }
            return place;
        }

        /**
         * Builds search strings that are prefixes of the address, longest first, with the name in
         * front; runs of spaces, digits, Latin letters, hyphens and dots mark the cut points.
         * Example for a 30-character address with runs at 12-15 and 25-28: prefixes 0-10, 0-15 and
         * 0-25 are added at the front, giving [name, 0-25, 0-15, 0-10].
         */
        private List<String> getChunkedPattern(String address, String query) {
            List<String> chunks = new ArrayList<String>();
            // Starting at -5 makes the first run always count, since any start of 0 or more is
            // more than 4 past it.
            int start = -5;
            boolean add;
            Pattern pattern = Pattern.compile("[\\s\\da-zA-Z-.]+");
            Matcher matcher = pattern.matcher(address);
            while (matcher.find()) {
                // A first-third prefix is added only before any other chunk, when the first run
                // starts after the first third and that third is longer than 3 characters.
                if (chunks.isEmpty() && matcher.start() > address.length() / 3 && address.length() / 3 > 3) {
                    chunks.add(0, address.substring(0, address.length() / 3));
                }
                // A run starting within 4 characters of the previous run's end adds no chunk,
                // though start still moves to its end.
                add = matcher.start() - start > 4;
                start = matcher.end();

                if (add) {
                    // A run ending past 10 characters and past three quarters of the address is
                    // cut off: the prefix stops where it begins.
                    if (matcher.end() > 10 && matcher.end() > address.length() * .75) {
                        chunks.add(0, address.substring(0, matcher.start()));
                    } else {
                        chunks.add(0, address.substring(0, matcher.end()));
                    }
                }
            }
            // Without any run the whole address comes first, then its first third.
            if (chunks.isEmpty()) {
                chunks.add(0, address.substring(0, address.length() / 3));
                chunks.add(0, address);
            }

            // The name goes in front so it is always searched first.
            chunks.add(0, query);

            return chunks;
        }
    }

    /**
     * Loads full details for a chosen address suggestion off the UI thread and applies them to the
     * activity.
     */
    static class GetAddressTask extends AsyncTask<Integer, Integer, com.evernote.hello.location.Place> {
        final EncounterLocationAutoNaviActivity activity;

        GetAddressTask(EncounterLocationAutoNaviActivity activity) {
            this.activity = activity;
        }

        @Override
        protected com.evernote.hello.location.Place doInBackground(Integer... positions) {
            // Only the first position is used; the adapter loads the details for it.
            return activity.addressAdapter.loadPlaceDetails(positions[0]);
        }

        @Override
        protected void onPostExecute(com.evernote.hello.location.Place place) {
            // A null result leaves the activity's state unchanged.
            if (place != null) {
                activity.latitude = place.getLatitude();
                activity.longitude = place.getLongitude();
                activity.address = place.getFormattedAddress();
                // Choosing an address clears the place name.
                activity.place = "";

                activity.resolvedAddress = place;

                // The UI refresh is posted to the UI thread through AutoNaviGeocodeRunnable, which
                // is given this task.
                activity.runOnUiThread(new AutoNaviGeocodeRunnable(this));
            }
        }
    }
}
