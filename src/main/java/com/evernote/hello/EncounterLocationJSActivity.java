/*
 * Holds one encounter location as four fields (latitude, longitude, address and place name) and
 * lets the user change them through an address autocomplete, a place search over earlier and
 * nearby places, and a web map. onCreate fills the fields from saved state or the intent, then
 * wires each view to a small listener class that calls back into the package-private methods here.
 * Choices arrive through applyPlace or GetAddressTask, and saveSelection passes the result to
 * ContactSyncHandler. setShowMap switches between the map and the places list.
 */
package com.evernote.hello;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.actionbar.ActionItem;
import com.evernote.hello.location.AddressLookup;
import com.evernote.hello.location.LocationClientListener;
import com.evernote.hello.location.Place;
import com.evernote.hello.location.PlacesFinder;
import com.evernote.hello.ui.adapters.AddressAutoCompleteAdapter;
import com.evernote.hello.ui.adapters.PlaceAdapter;
import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.util.AppUtils;

/**
 * Map screen for choosing an encounter's place and address on a web map, for devices without the
 * Google map add-on. It takes and returns the same BUNDLE_* extras as EncounterLocationActivity. A
 * latitude/longitude of exactly (0.0, 0.0) means no location is set.
 */
public class EncounterLocationJSActivity extends Activity {

	/**
	 * When both coordinates are exactly 0.0, loadPlaces sends no requests and moveMap keeps zoom
	 * 3.
	 */
	double latitude;
	double longitude;
	String address;
	String place;
	/**
	 * -1, the default when the extra is missing, makes saveSelection store nothing.
	 */
	long encounterId;
	/**
	 * False makes onCreate open the places list at once instead of showing only the map.
	 */
	boolean showMap;
	boolean placesShown;
	private int zoomLevel = 3;

	WebView webView;
	AutoCompleteTextView placeDropdown;
	EditText searchField;
	EditText addPlaceField;
	View addPlaceFieldLine;
	TextView addPlaceInstructional;
	String placeInstructionalText;
	View addNewPlaceField;
	View placeFilterLine;
	View placesListContainer;
	View placesListShadow;
	ListView placesList;
	View placesProgress;
	View poweredByLogo;
	PlaceAdapter placesAdapter;
	AddressAutoCompleteAdapter addressAdapter;

	AddressLookup geocoder;
	Place geocodedPlace;
	Location currentLocation;
	/**
	 * Non-null only when onCreate had no last location and registered this listener; onPause tests
	 * it before removing it.
	 */
	LocationClientListener locationListener;
	private PlacesFinder placesFinder;
	private ContactSyncHandler encounterService;
	/**
	 * The handler is built with the activity, so it takes the looper of the thread that constructs
	 * the activity; ContactSyncHandler receives this handler in onCreate.
	 */
	private Handler handler = new Handler(new EncounterResultHandler(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the intent, so a recreated screen keeps the current choice rather
		// than the one it was launched with.
		Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		// With no extras at all, the fields keep their Java defaults: coordinates 0.0, encounterId
		// 0 and showMap false.
		if (extras != null) {
			latitude = extras.getDouble("BUNDLE_LATITUDE");
			longitude = extras.getDouble("BUNDLE_LONGITUDE");
			address = extras.getString("BUNDLE_ADDRESS");
			place = extras.getString("BUNDLE_PLACE");
			encounterId = extras.getLong("BUNDLE_ENCOUNTER_ID", -1L);
			showMap = extras.getBoolean("BUNDLE_SHOW_MAP", true);
		}
		setContentView(R.layout.encounter_location_js_activity);
		geocoder = AddressLookup.create(getApplicationContext());
		placesFinder = new PlacesFinder(getApplicationContext());
		encounterService = new ContactSyncHandler(handler);

		currentLocation = PeopleApp.getLocationSource().getLastLocation();
		// Without a last fix, a LocationUpdateListener is added to the shared location source.
		if (currentLocation == null) {
			locationListener = new LocationUpdateListener(this);
			PeopleApp.getLocationSource().addListener(locationListener);
		}

		placeDropdown = (AutoCompleteTextView) findViewById(R.id.address_search);
		// Both text fields start unfocusable, so a tap goes to their click listeners instead of
		// raising the keyboard.
		placeDropdown.setFocusable(false);
		placeDropdown.setText(address);
		addressAdapter = new AddressAutoCompleteAdapter(getApplicationContext(), placeDropdown);
		placeDropdown.setAdapter(addressAdapter);
		placeDropdown.setOnClickListener(new JSDropdownClickListener(this));
		placeDropdown.setOnItemClickListener(new JSItemClickListener(this));

		placeInstructionalText = getString(R.string.add_place_instructional);
		placesListContainer = findViewById(R.id.places_list_container);
		placesListShadow = findViewById(R.id.address_search_container_shadow);
		placesProgress = findViewById(R.id.places_progress);
		placeFilterLine = findViewById(R.id.place_filter_line);
		placesList = (ListView) findViewById(R.id.place_list);
		View headerView = getLayoutInflater().inflate(R.layout.places_list_header, null);
		addNewPlaceField = headerView.findViewById(R.id.add_new_place_field);
		View footerView = getLayoutInflater().inflate(R.layout.places_list_footer, null);
		poweredByLogo = footerView.findViewById(R.id.powered_by_logo);
		// The header and footer are added as unselectable rows before loadPlaces calls setAdapter,
		// which is the order older ListView versions require.
		placesList.addHeaderView(headerView, null, false);
		placesList.addFooterView(footerView, null, false);
		placesList.setOnScrollListener(new ListScrollListener(this));
		placesList.setOnItemClickListener(new EncounterItemClickListener(this));

		searchField = (EditText) findViewById(R.id.enter_place);
		searchField.setFocusable(false);
		searchField.setText(place);
		searchField.setOnClickListener(new SearchFocusClickListener(this));
		searchField.setOnFocusChangeListener(new JSFieldFocusListener(this));
		searchField.addTextChangedListener(new JSSearchTextWatcher(this));
		searchField.setOnEditorActionListener(new JSSearchEditorListener(this));
		addPlaceField = (EditText) findViewById(R.id.add_place);
		addPlaceField.setOnFocusChangeListener(new JSSecondaryFocusListener(this));
		addPlaceFieldLine = findViewById(R.id.add_place_line);
		addPlaceInstructional = (TextView) findViewById(R.id.add_place_instructional);
		findViewById(R.id.add_button).setOnClickListener(new JSAddClickListener(this));

		ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
		ActionItem cancelItem = new ActionItem(R.drawable.action_bar_cancel);
		cancelItem.setOnClickListener(new JSCancelClickListener(this));
		actionBar.addItem(cancelItem);
		ActionItem saveItem = new ActionItem(R.drawable.action_bar_ok);
		saveItem.setOnClickListener(new SaveLocationClickListener(this));
		actionBar.addItem(saveItem);
		actionBar.setArrowVisibility(View.VISIBLE);
		actionBar.setOnIconClickListener(new RetryClickListener(this));

		webView = (WebView) findViewById(R.id.web_view);
		initMap();
		if (!showMap) {
			initPlaces();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationListener != null) {
			PeopleApp.getLocationSource().removeListener(locationListener);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putDouble("BUNDLE_LATITUDE", latitude);
		outState.putDouble("BUNDLE_LONGITUDE", longitude);
		outState.putString("BUNDLE_ADDRESS", address);
		outState.putString("BUNDLE_PLACE", place);
		outState.putLong("BUNDLE_ENCOUNTER_ID", encounterId);
		outState.putBoolean("BUNDLE_SHOW_MAP", showMap);
	}

	/**
	 * Loads the web map; EncounterWebViewClient centres it on the current point once it is loaded.
	 */
	final void initMap() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new EncounterWebViewClient(this));
		webView.setWebChromeClient(new EncounterChromeClient(this));
		webView.loadUrl("about:blank");
	}

	/**
	 * Repeats the whole map setup, with new client objects and a fresh page load.
	 */
	final void retry() {
		initMap();
	}

	final void centerMap(double latitude, double longitude) {
		moveMap(latitude, longitude, zoomLevel);
	}

	/**
	 * The zoom reads the fields, as on the other map screens: while they are 0,0 the map stays at 3.
	 * The web map page is a renderer that is not in the tree, so only the zoom is kept.
	 */
	final void moveMap(double latitude, double longitude, int zoom) {
		// For example, with fields 52.5 and 13.4, a call with zoom 17 keeps 17; with fields 0,0
		// the zoom stays 3 whatever is passed.
		zoomLevel = this.latitude == 0 && this.longitude == 0 ? 3 : zoom;
	}

	/**
	 * Shows the places list sliding in and fills it.
	 */
	final void initPlaces() {
		// Set before the animation starts, so the flag is already true while the list grows in.
		placesShown = true;
		Animation grow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_top);
		grow.setAnimationListener(new JSSlideAnimationListener(this));
		placesListContainer.startAnimation(grow);
		loadPlaces();
	}

	/**
	 * Lists the places of earlier encounters near the point (EncounterResultHandler) and the
	 * nearby places (NearbyLocationListener).
	 */
	final void loadPlaces() {
		// A new adapter on each call drops the rows of any earlier point.
		placesAdapter = new PlaceAdapter(getApplicationContext());
		placesList.setAdapter(placesAdapter);
		// Either coordinate being non-zero counts as set; at exactly 0,0 the list stays empty and
		// no progress is shown.
		if (latitude != 0.0 || longitude != 0.0) {
			Location location = new Location("");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			// The spinner replaces the list before both lookups start.
			showProgress();
			encounterService.requestContactsNearLocation(location);
			placesFinder.requestPlaces(latitude, longitude, new NearbyLocationListener(this));
		}
	}

	/**
	 * showProgress and hideProgress each show one of the spinner and the list and hide the other.
	 */
	final void showProgress() {
		placesProgress.setVisibility(View.VISIBLE);
		placesList.setVisibility(View.GONE);
	}

	final void hideProgress() {
		placesProgress.setVisibility(View.GONE);
		placesList.setVisibility(View.VISIBLE);
	}

	final void setShowMap(boolean newShowMap) {
		showMap = newShowMap;
		AppUtils.hideKeyboard(getApplicationContext(), placeDropdown);
		if (showMap) {
			// The list is hidden at once, without the shrink animation, and the search field is
			// locked again as in onCreate.
			placesListContainer.setVisibility(View.GONE);
			searchField.setFocusable(false);
			searchField.setText(place == null ? "" : place);
			// Zoom 17 holds only when the fields are not 0,0; otherwise moveMap keeps 3.
			moveMap(latitude, longitude, 17);
		} else {
			// The list path starts from an empty search field and reloads places around the
			// current point.
			searchField.getText().clear();
			initPlaces();
		}
	}

	/**
	 * Name and coordinates are always replaced; an empty or null address keeps the previous one.
	 */
	final void applyPlace(com.evernote.hello.contact.Place place) {
		this.place = place.getName();
		this.latitude = place.getLatitude();
		this.longitude = place.getLongitude();
		if (!TextUtils.isEmpty(place.getAddress())) {
			this.address = place.getAddress();
		}
		// runOnUiThread runs SetTitleRunnable at once when already on the UI thread, and posts it
		// otherwise.
		runOnUiThread(new SetTitleRunnable(this));
		searchField.setText(this.place);
	}

	final void savePlace(com.evernote.hello.contact.Place place) {
		encounterService.requestSaveContact(place);
	}

	final void saveSelection() {
		// With -1 nothing is sent, and the choice lives only in the fields and the saved state.
		if (encounterId != -1) {
			encounterService.requestUpdateContactLocation(encounterId, place, address, latitude, longitude);
		}
	}

	/**
	 * Loads full details for the address suggestion at the index in params[0].
	 */
	static class GetAddressTask extends AsyncTask<Integer, Integer, Place> {
		final EncounterLocationJSActivity activity;

		GetAddressTask(EncounterLocationJSActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Place doInBackground(Integer... params) {
			// Runs off the UI thread; params must hold at least one index.
			return activity.addressAdapter.loadPlaceDetails(params[0]);
		}

		@Override
		protected void onPostExecute(Place result) {
			// A null result leaves every field as it was.
			if (result != null) {
				activity.latitude = result.getLatitude();
				activity.longitude = result.getLongitude();
				activity.address = result.getFormattedAddress();
				// The place name becomes an empty string, not null, while the address takes the
				// lookup's formatted one.
				activity.place = "";
				activity.geocodedPlace = result;
				// onPostExecute already runs on the UI thread, so runOnUiThread runs
				// AddressLookupRunnable at once.
				activity.runOnUiThread(new AddressLookupRunnable(this));
			}
		}
	}
}
