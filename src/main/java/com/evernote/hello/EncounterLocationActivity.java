/*
 * Lets the user choose where an encounter happened: by dragging a map pin, by picking an address
 * suggestion, or by picking a place from a list. The choice is kept as latitude, longitude,
 * address and place name. On re-creation these come from the saved bundle; on first launch they
 * come from the intent extras, and onSaveInstanceState writes the same keys back. setShowMap
 * switches between a map mode and an editing mode with search fields and a places list, and back
 * navigation drives it too. Reverse geocoding starts in lookupAddress and returns in
 * onAddressResolved, which keeps only the answer for the latest request.
 */
package com.evernote.hello;

import android.content.BroadcastReceiver;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.actionbar.ActionItem;
import com.evernote.hello.location.AddressLookup;
import com.evernote.hello.location.AddressUtil;
import com.evernote.hello.location.GeocodeCallback;
import com.evernote.hello.location.LocationClientListener;
import com.evernote.hello.location.Place;
import com.evernote.hello.location.PlacesFinder;
import com.evernote.hello.location.SetAddressAsynchTask;
import com.evernote.hello.ui.adapters.AddressAutoCompleteAdapter;
import com.evernote.hello.ui.adapters.PlaceAdapter;
import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.util.AppUtils;
import com.evernote.sdk.util.StringUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public class EncounterLocationActivity extends MapActivity implements GeocodeCallback {
	
	private static final String TAG = EncounterLocationActivity.class.getSimpleName();
	
	/**
	 * Keys shared by restoreState and onSaveInstanceState. On first launch the same names are read
	 * from the intent extras, so a caller passes the starting location under these keys.
	 */
	private static final String BUNDLE_LATITUDE = "BUNDLE_LATITUDE";
	private static final String BUNDLE_LONGITUDE = "BUNDLE_LONGITUDE";
	/**
	 * The initial-value keys are read only when restoring saved state; from an intent, the initial
	 * values are copied from the current ones.
	 */
	private static final String BUNDLE_INITIAL_LATITUDE = "BUNDLE_INITIAL_LATITUDE";
	private static final String BUNDLE_INITIAL_LONGITUDE = "BUNDLE_INITIAL_LONGITUDE";
	private static final String BUNDLE_ADDRESS = "BUNDLE_ADDRESS";
	private static final String BUNDLE_PLACE = "BUNDLE_PLACE";
	private static final String BUNDLE_INITIAL_ADDRESS = "BUNDLE_INITIAL_ADDRESS";
	private static final String BUNDLE_INITIAL_PLACE = "BUNDLE_INITIAL_PLACE";
	private static final String BUNDLE_ENCOUNTER_ID = "BUNDLE_ENCOUNTER_ID";
	
	private static final String BUNDLE_SHOW_MAP = "BUNDLE_SHOW_MAP";
	private static final String BUNDLE_RETURN_TO_MAP = "BUNDLE_RETURN_TO_MAP";
	private static final String BUNDLE_NO_LOCATION_WARNING_DISABLED = "BUNDLE_NO_LOCATION_WARNING_DISABLED";


	/**
	 * Minimum gap in milliseconds between delayed lookups in lookupAddress: after a lookup at
	 * uptime 10000, another delayed lookup can start at 10500 at the earliest.
	 */
	private static final long REFRESH_MAP_DELAY = 500L;
	
	private TextView warningMessage;
	private ActionBar actionBar;
	
	AutoCompleteTextView addressSearch;
	EditText enterPlaceField;
	
	AddressLookup addressResolver;
	private ContactSyncHandler encounterService;
		
	ListView placeList; 
	View placesListContainer;
	View placeFilterLine;
	
	private View addressSearchLabel;
	private View addressSearchAndLine;
	View addressSearchLine;
	private WeightAnimation addressSearchAnimation;
	View addressSearchContainerShadow;
	private Animation placesAnimation;
	AddressAutoCompleteAdapter addressAdapter;
				
	/**
	 * Both coordinates at 0.0 means no location is set. updateWarning, initMap, centerMap,
	 * setupPlacesList and loadNearbyPlaces all test for this pair.
	 */
	double latitude = 0.0;
	double longitude = 0.0;
	String address;
	String place;

	/**
	 * Latest result of a reverse lookup or a suggestion's details; updateAddressField shows its
	 * formatted address.
	 */
	Place geoAddress;
	/**
	 * Location as the screen first received it, carried across re-creation. It also decides the
	 * default of noLocationWarningDisabled.
	 */
	private double initialLatitude;
	private double initialLongitude;
	private String initialAddress;
	private String initialPlace;
	
	/**
	 * lastLookupTime throttles delayed lookups. lookupLatitude and lookupLongitude hold the
	 * coordinates of the newest request, so onAddressResolved can drop older answers.
	 */
	private long lastLookupTime;
	private double lookupLatitude;
	private double lookupLongitude;
		
	/**
	 * Built in a field initializer, so it binds to the looper of the thread constructing the
	 * activity; encounterService is given it in onCreate.
	 */
	private Handler handler = new Handler(new ResultHandlerCallback(this));
    private BroadcastReceiver connectivityReceiver;
	/**
	 * Created and registered only when no last known location exists at startup; onDestroy removes
	 * it if still no fix arrived.
	 */
	LocationClientListener locationListener = null;
	PlaceAdapter placesAdapter;
	private PlacesFinder placesFinder;
    Location currentLocation;
    
    long encounterId;
    /**
     * 3 when no location is set, 17 otherwise; initMap and centerMap recompute it each time.
     */
    private int zoomLevel = 3;
    boolean showMap;
    /**
     * Chooses which way back navigation moves between the two modes; defaults to true.
     */
    private boolean returnToMap;
    
    boolean noLocationWarningDisabled;
    
    private DraggablePinOverlay pinOverlay;
	
    MapView mapView;
    
    View addNewPlaceField;
    View placesProgress;
    View poweredByLogo;
    private View add_button;
    
	EditText addPlaceField;
	TextView addPlaceInstructional;
	String addPlaceInstructionalText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restore the state of the map on the event of destruction 
		if (savedInstanceState != null) {
			// State must be restored before the init methods below, because they read place,
			// address and the coordinates into the views and the map.
			restoreState(savedInstanceState, false);
		} else if (getIntent() != null && getIntent().getExtras() != null) {
			restoreState(getIntent().getExtras(), true);
		}
		
		setContentView(R.layout.encounter_location_activity);
		
		placesFinder = new PlacesFinder(getApplicationContext());
		addressResolver = AddressLookup.create(getApplicationContext());
		encounterService = new ContactSyncHandler(handler);
		warningMessage = (TextView)findViewById(R.id.warning_message);
		
		initLocation();
		initPlacesViews();
		// Address views are created before initMap, which reads the address field's text and needs
		// addressSearch for lookupAddress to run.
		initAddressViews();
		initMap();
		
		initActionBar();
		// Edit mode must be forced: showMap is already false, so without forceUpdate setShowMap
		// would see no change and skip the layout. Map mode keeps the layout's default state.
		if (!showMap) {
			setShowMap(false, true);
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Location updates and the connectivity receiver are active only between onResume and
		// onPause; onPause releases both.
		PeopleApp.getLocationSource().startUpdates(getApplicationContext());
		IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, connectivityFilter);
			
		// Connectivity may have changed while paused, so the warning is recomputed on each resume.
		updateWarning();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		PeopleApp.getLocationSource().stopUpdates();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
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
	 * The no-network message takes priority. The no-location message shows only when network is
	 * up, the warning is not disabled, and both coordinates are 0.0.
	 */
	final void updateWarning() {
		if (!AppUtils.isNetworkConnected(getApplicationContext())) {
			warningMessage.setText(getString(R.string.map_activity_no_internet));
			warningMessage.setOnClickListener(new HideKeyboardClickListener(this));
			warningMessage.setVisibility(View.VISIBLE);
		} else if (!noLocationWarningDisabled && latitude == 0.0 && longitude == 0.0) {
			warningMessage.setText(getString(R.string.map_activity_no_location_set));
			warningMessage.setVisibility(View.VISIBLE);
		} else {
			warningMessage.setVisibility(View.GONE);
		} 
	}
	
	/**
	 * Keys missing from the bundle read as 0.0, null, 0 or the stated boolean defaults. A fresh
	 * intent without coordinates therefore starts at the 0.0/0.0 no-location pair.
	 */
	private void restoreState(Bundle savedInstanceState, boolean fromIntent) {
		latitude = savedInstanceState.getDouble(BUNDLE_LATITUDE);
		longitude = savedInstanceState.getDouble(BUNDLE_LONGITUDE);
		address = savedInstanceState.getString(BUNDLE_ADDRESS);	
		place = savedInstanceState.getString(BUNDLE_PLACE);
		
			
		if (fromIntent) {
			initialLatitude = latitude;
			initialLongitude = longitude;
			initialAddress = address;
			initialPlace = place;
		} else {
			initialLatitude = savedInstanceState.getDouble(BUNDLE_INITIAL_LATITUDE);
			initialLongitude = savedInstanceState.getDouble(BUNDLE_INITIAL_LONGITUDE);
			initialAddress = savedInstanceState.getString(BUNDLE_INITIAL_ADDRESS);
			initialPlace = savedInstanceState.getString(BUNDLE_INITIAL_PLACE);
		}
		
		encounterId = savedInstanceState.getLong(BUNDLE_ENCOUNTER_ID);
		
		// Determine whether we're displaying the full-screen map or the edit overlay
		showMap = savedInstanceState.getBoolean(BUNDLE_SHOW_MAP, false);
		returnToMap = savedInstanceState.getBoolean(BUNDLE_RETURN_TO_MAP, true);
		// Without an explicit flag, the warning is disabled when the initial location has any
		// non-zero coordinate. For example, an intent with latitude 48.1 suppresses it, while one
		// without coordinates keeps it.
		noLocationWarningDisabled = 
			savedInstanceState.getBoolean(BUNDLE_NO_LOCATION_WARNING_DISABLED, 
			(initialLatitude != 0.0 || initialLongitude != 0.0));
	}
	
	/**
	 * Does nothing when the mode is unchanged unless forceUpdate is set. Map mode collapses the
	 * search row, refills and locks the place field, shrinks the list and centers the map. Edit
	 * mode clears the place field and reloads the places list.
	 */
	final void setShowMap(boolean newShowMap, boolean forceUpdate) {
		if (showMap != newShowMap || forceUpdate) {
			showMap = newShowMap;
			
			AppUtils.hideKeyboard(getApplicationContext(), addressSearch);
			if (showMap) {
				animateAddressSearch(false);
				// Refilled while still focusable, so SearchTextWatcher copies the place into the
				// add field that OK reads.
				enterPlaceField.setText(place == null ? "" : place);
				addressSearch.setFocusable(false);
				enterPlaceField.setFocusable(false);
				animatePlacesList(false);
				
				centerMap(latitude, longitude, 17);
			} else {
				// Only the field is cleared; the place value is kept and written back into the
				// field when map mode returns.
				enterPlaceField.getText().clear();
				// A normal switch animates into edit mode. The forced first setup instead jumps
				// straight to the end layout, with 0.2/0.8 weights and the list visible.
				if (!forceUpdate) {
					animateAddressSearch(true);
					animatePlacesList(true);
				}
				else {
					resizeLayoutWeights();
					showPlacesList();
				}
				setupPlacesList();
			}
		}
	}

	/**
	 * A request arriving while the previous places animation runs is dropped, not queued. Growing
	 * and shrinking use different resources and listeners.
	 */
	private void animatePlacesList(final boolean show) {
		if (placesAnimation == null || placesAnimation.hasEnded()) {
			if (show) {
				placesAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_top);
				placesAnimation.setAnimationListener(new SlideAnimationListener(this));
			} else {
				placesAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink_top);
				placesAnimation.setAnimationListener(new ShrinkAnimationListener(this));
			}
			
			placesListContainer.startAnimation(placesAnimation);
		}
	}
	
	final void showPlacesList() {
		placesListContainer.setVisibility(View.VISIBLE);
		addressSearchContainerShadow.setBackgroundResource(R.drawable.bottom_shadow);
	}
	
	/**
	 * Also ignored while the previous weight animation runs. The signed weightSum, +0.2 to show
	 * and -0.2 to hide, goes to WeightAnimation, and the label's fade runs alongside for the same
	 * 300 ms.
	 */
	private void animateAddressSearch(final boolean show) {
		if (addressSearchAnimation == null || addressSearchAnimation.hasEnded()) {
			float weightSum;
			Animation addressSearchLabelAnimation;
			if (show) {
				weightSum = 0.2f;
				addressSearchLabelAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_and_scale);
			} else {
				weightSum = -0.2f;
				addressSearchLabelAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_and_scale);
			}

			addressSearchAnimation = new WeightAnimation(addressSearchAndLine, addressSearchLabel, weightSum);
			addressSearchAnimation.setDuration(300L);
			addressSearchLabelAnimation.setDuration(300L);
			
			addressSearchAndLine.startAnimation(addressSearchAnimation);
			addressSearchLabel.startAnimation(addressSearchLabelAnimation);
		}
	}
	
	/**
	 * Width 0 lets the weights alone split the row: 0.2 for the label and 0.8 for the search
	 * field.
	 */
	private void resizeLayoutWeights() {
		addressSearchLabel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
		addressSearchAndLine.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));
	}
	
	private void initLocation() {		
		currentLocation = PeopleApp.getLocationSource().getLastLocation();

		// With no cached fix, a listener waits for one; an existing listener instance is reused
		// rather than created again.
		if (currentLocation == null) {
			if (locationListener == null) {
				locationListener = new LocationFixListener(this);
			}
			PeopleApp.getLocationSource().addListener(locationListener);	
		} 
	}
	
	private void initPlacesViews() {		
		placesProgress = findViewById(R.id.places_progress);
		
		addPlaceInstructionalText = getString(R.string.add_place_instructional);
		placesListContainer = findViewById(R.id.places_list_container);
		placeFilterLine = findViewById(R.id.place_filter_line);
		placeList = (ListView) findViewById(R.id.place_list);
        View headerView = getLayoutInflater().inflate(R.layout.places_list_header, null);
        addNewPlaceField = headerView.findViewById(R.id.add_new_place_field);
        View footerView = getLayoutInflater().inflate(R.layout.places_list_footer, null);
        poweredByLogo = footerView.findViewById(R.id.powered_by_logo);
        // Header and footer are added here, before setupPlacesList sets an adapter, and are marked
        // not selectable so they never act as list items.
        placeList.addHeaderView(headerView, null, false);
        placeList.addFooterView(footerView, null, false);
        placeList.setOnScrollListener(new ScrollHideKeyboardListener(this));
        
		enterPlaceField = (EditText)findViewById(R.id.enter_place);
		// Starts unfocusable, so a tap goes to FocusClickListener rather than giving the field
		// focus.
		enterPlaceField.setFocusable(false);
		enterPlaceField.setOnClickListener(new FocusClickListener(this));
		enterPlaceField.setOnFocusChangeListener(new FocusHighlightListener(this));
		enterPlaceField.addTextChangedListener(new SearchTextWatcher(this));
		enterPlaceField.setOnEditorActionListener(new EncounterSearchEditorListener(this));
		

        addPlaceField = (EditText) findViewById(R.id.add_place);
        addPlaceInstructional = (TextView) findViewById(R.id.add_place_instructional);
        
        add_button = findViewById(R.id.add_button);
        add_button.setOnClickListener(new AddLocationClickListener(this));

		// Set after the text watcher is attached, so SearchTextWatcher also sees the restored
		// place.
		enterPlaceField.setText(place == null ? "" : place);
	}

	private void initAddressViews() {		
		addressSearchContainerShadow = findViewById(R.id.address_search_container_shadow);
		addressSearchLabel = findViewById(R.id.address_search_label);
		addressSearchAndLine = findViewById(R.id.address_search_and_line);
		addressSearchLine = findViewById(R.id.address_search_line);
		addressSearch = (AutoCompleteTextView) findViewById(R.id.address_search);
		addressSearch.setFocusable(false);
		// An empty address leaves the field blank, which makes initMap start a reverse lookup for
		// the pin's point.
		if (!TextUtils.isEmpty(address)) {
			addressSearch.setText(address);
		}
		addressAdapter = new AddressAutoCompleteAdapter(getApplicationContext(), addressSearch);
		addressSearch.setAdapter(addressAdapter);
		addressSearch.setOnClickListener(new FocusDropdownClickListener(this));
		addressSearch.setOnFocusChangeListener(new AddressFocusListener(this));		
		addressSearch.setOnItemClickListener(new GoogleMapSuggestionClickListener(this));	
	}

	private void initMap() {
		mapView = (MapView) findViewById(R.id.map_view);
		Drawable drawable = this.getResources().getDrawable(R.drawable.map_pin);
		// Bounds are set to the drawable's own size before it is handed to the pin overlay.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		
		GeoPoint point;
		if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
			point = toGeoPoint(latitude, longitude);
		} else {
			point = mapView.getMapCenter();
		}
		
		// No known address: the starting point is geocoded at once (no throttle). At 0.0/0.0,
		// lookupAddress sends no request.
		if (TextUtils.isEmpty(addressSearch.getText().toString())) {
			lookupAddress(point, false);
		}
		
		OverlayItem overlayItem = new OverlayItem(point, "", "");		
		pinOverlay = new DraggablePinOverlay(this, drawable, overlayItem); 
		
		// Example: 40.7/-74.0 opens at zoom 17, while 0.0/0.0 shows the wide zoom 3.
		if (latitude == 0.0 && longitude == 0.0) {
			zoomLevel = 3;
		} else {
			zoomLevel = 17;
		}
		
		mapView.getController().setZoom(zoomLevel);
		mapView.getOverlays().add(pinOverlay);

		centerMap(latitude, longitude, zoomLevel);
	}
	
	@Override
	public void onBackPressed() {
		handleBack();
	}
	
	/**
	 * With the default returnToMap true, opening in edit mode sends the first back press to the
	 * map and the second leaves. Opening in map mode leaves at once.
	 */
	final void handleBack() {
		if (!showMap && returnToMap) {
			setShowMap(true, false);
		} else if (showMap && !returnToMap) {
			setShowMap(false, false);
		} else {
			super.onBackPressed();
		}
	}

	private void initActionBar() {
		actionBar = (ActionBar) findViewById(R.id.action_bar);
		ActionItem cancelItem = new ActionItem(R.drawable.action_bar_cancel);
		cancelItem.setOnClickListener(new CancelButtonListener(this));
		
		actionBar.addItem(cancelItem);
		ActionItem saveLocationItem = new ActionItem(R.drawable.action_bar_ok);
		saveLocationItem.setOnClickListener(new ConfirmClickListener(this));
		actionBar.addItem(saveLocationItem);
		actionBar.setArrowVisibility(View.VISIBLE);
		actionBar.setOnIconClickListener(new LocationRefreshClickListener(this));
	}
	
	/**
	 * Converts degrees to integer microdegrees, truncating toward zero: 37.4219999 becomes
	 * 37421999, and -122.0840575 becomes -122084057.
	 */
	private static GeoPoint toGeoPoint(double latitude, double longitude) {
		int latitudeE6 = (int) (latitude * 1E6);
		int longitudeE6 = (int) (longitude * 1E6);
		GeoPoint point = new GeoPoint(latitudeE6, longitudeE6);
		return point;
	}

	/**
	 * Writes every key that restoreState reads, including the initial values, so re-creation does
	 * not reset them.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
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

	/**
	 * The parameter shadows the place field. The address checked below is the field that was just
	 * assigned.
	 */
	final void applyPlace(com.evernote.hello.contact.Place place) {
		this.place = place.getName();
		this.latitude = place.getLatitude();
		this.longitude = place.getLongitude();
		this.address = place.getAddress();
		// A place without an address is reverse-geocoded from its coordinates, and
		// onAddressResolved later overwrites address and coordinates but not the place name.
		if (StringUtils.isBlank(address)) {
			lookupAddress(toGeoPoint(latitude, longitude), false);
		} else {
			runOnUiThread(new SetAddressTextRunnable(this));
		}
		enterPlaceField.setText(this.place);
	}
	
	final void savePlace(com.evernote.hello.contact.Place place) {
		encounterService.requestSaveContact(place);
	}
	
	/**
	 * An id of -1 skips the update; otherwise the current place, address and coordinates go to
	 * encounterService.
	 */
	final void saveEncounter() {
		if (encounterId != -1) {
			encounterService.requestUpdateContactLocation(encounterId, place, address, latitude, longitude);
		}
	}

	/**
	 * A new adapter on each call drops the previous rows. With a location set, the progress view
	 * replaces the list while the request runs. At 0.0/0.0 no request is made and the list stays
	 * empty.
	 */
	final void setupPlacesList() {
		placesAdapter = new PlaceAdapter(getApplicationContext());
		placeList.setAdapter(placesAdapter);
		placeList.setOnItemClickListener(new RecentItemClickListener(this));

		if (latitude != 0.0 || longitude != 0.0) {
			Location location = new Location("");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			
			placesProgress.setVisibility(View.VISIBLE);
			placeList.setVisibility(View.GONE);
	
			encounterService.requestContactsNearLocation(location);
		}
	}
	
	final void loadNearbyPlaces() {
		// Same no-location guard as setupPlacesList; results go to NearbyResultsListener.
		if (latitude != 0.0 || longitude != 0.0) {
			placesFinder.requestPlaces(latitude, longitude, new NearbyResultsListener(this));
		}
	}
	
	/**
	 * Zoom is decided by the stored fields, not by the arguments. With fields at 0.0/0.0, a call
	 * asking for 17 still zooms to 3, while the map and pin move to the given point.
	 */
	final void centerMap(double latitude, double longitude, int defaultZoomLevel) {
		if (this.latitude == 0.0 && this.longitude == 0.0) {
			zoomLevel = 3;
		} else {
			zoomLevel = defaultZoomLevel;
		}

		mapView.getController().setZoom(zoomLevel);
		GeoPoint geopoint = toGeoPoint(latitude, longitude);

		mapView.getController().animateTo(geopoint);
		pinOverlay.setLocation(geopoint);
	}
	
	/**
	 * With delay false a lookup always starts, provided addressSearch exists. With delay true, a
	 * call 300 ms after the last lookup is skipped, and one 500 ms after runs.
	 */
	private void lookupAddress(GeoPoint geopoint, boolean delay) {
		if (addressSearch != null &&
				(!delay || (lastLookupTime + REFRESH_MAP_DELAY <= SystemClock.uptimeMillis()))) {
			// Time and coordinates are recorded before the zero check, so even a skipped 0/0
			// request makes older pending answers stale.
			lastLookupTime = SystemClock.uptimeMillis();
			lookupLatitude = AddressUtil.microdegreesToDegrees(geopoint.getLatitudeE6());
			lookupLongitude = AddressUtil.microdegreesToDegrees(geopoint.getLongitudeE6());
			if (lookupLatitude != 0 || lookupLongitude != 0) {
				new SetAddressAsynchTask(addressResolver, lookupLatitude, lookupLongitude, this).execute();
			}
		}
	}

	@Override
	public final void onAddressResolved(double latitude, double longitude, Place address) {
		// Coordinates must equal the latest request exactly, or the answer is dropped as stale. A
		// null result at 0/0 is rejected.
		if (lookupLatitude == latitude && lookupLongitude == longitude &&
				(address != null || longitude != 0 || latitude != 0)) {
			// A null result elsewhere still moves the location: an empty Place carries the
			// coordinates, and its formatted address becomes the address.
			if (address == null) {
				address = new Place();
			}
			address.setLatitude(latitude);
			address.setLongitude(longitude);

			geoAddress = address;
			
			this.latitude = geoAddress.getLatitude();
			this.longitude = geoAddress.getLongitude();
			this.address = geoAddress.getFormattedAddress();
			// May be called off the main thread, so the view refresh is posted through
			// runOnUiThread.
			runOnUiThread(new MapRefreshRunnable(this));
		}
	}

	final void updateAddressField() {
		// Without a geocoded result the field is emptied rather than left showing old text.
		addressSearch.setText(geoAddress == null ? "" : geoAddress.getFormattedAddress());	
	}

	/**
	 * Loads the details of the suggestion at the given adapter index and makes it the chosen
	 * location; execute needs at least one Integer.
	 */
	static class GetAddressTask extends AsyncTask<Integer, Integer, Place> {
		
		final EncounterLocationActivity activity;
	
		GetAddressTask(EncounterLocationActivity activity) {
			this.activity = activity;
		}
	
		@Override
		protected Place doInBackground(Integer... params) {
			int index = params[0];
			// Runs off the main thread, since loading the place details may block.
			return activity.addressAdapter.loadPlaceDetails(index);
		}
	
		@Override
		protected void onPostExecute(Place result) {
			// A null result changes nothing. Otherwise the suggestion replaces coordinates and
			// address and clears the place name, because a chosen address is not a named place.
			if (result != null) {
				activity.latitude = result.getLatitude();
				activity.longitude = result.getLongitude();
				activity.address = result.getFormattedAddress();
				activity.place = "";
			
				activity.geoAddress = result;
				activity.runOnUiThread(new AddressTaskRunnable(this));
			}
		}
	}
}
