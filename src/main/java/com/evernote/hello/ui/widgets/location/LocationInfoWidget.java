/*
 * Shows a location's map preview with its place name and address, choosing how to get the picture
 * in setLocation. On China builds it loads a local map page into mChinaMapWebView, and
 * ChinaMapPageClient then centres it on the point. Elsewhere it asks the ImageLoader for the
 * cached map file: MapBitmapCallback and SetMapImageRunnable show a cached bitmap, or on a miss
 * call loadMap. loadMap runs a check page in a hidden WebView, and either the page's answer
 * through StreetViewChecker or the 3-second StreetViewTimer calls loadStreetView, whose
 * LoadStreetViewTask downloads an image and reports it through MapImageListener. onFinishInflate
 * must run before the other methods, since it creates the views and the handler.
 */
package com.evernote.hello.ui.widgets.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.R;
import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.cache.LoadRequest;
import com.evernote.sdk.util.MapTiles;
import com.evernote.sdk.util.StringUtils;

import java.io.FileNotFoundException;

/**
 * A widget with a map image and location title elements, used to show location information
 * in a list and as a single item.
 */
public class LocationInfoWidget extends LinearLayout {
    static final String TAG = LocationInfoWidget.class.getSimpleName();

    /**
     * Boxed so that null means no location yet; loadMap, loadChinaMap and StreetViewTimer check
     * for null before using the coordinates.
     */
    Double mLatitude = null;
    Double mLongitude = null;
    boolean mSensorEnabled;
    /**
     * Set on a cache miss by SetMapImageRunnable and cleared by LoadStreetViewTask after it writes
     * the first downloaded bitmap to the thumbnail cache, so one download is stored per miss.
     */
    boolean mPendingThumbnailSave;
    /**
     * True from inflate or onResume until onPause or detach; StreetViewTimer starts no fallback
     * load while it is false.
     */
    boolean mResumed = false;

    ImageLoader mBitmapHelper;
    /**
     * Bound to the looper of the thread that inflates the widget; StreetViewChecker and
     * MapBitmapCallback post through it, so that widget updates run on that thread.
     */
    Handler mHandler;

    WebView mChinaMapWebView;
    WebView mStreetViewWebView;
    ImageView mMapImageView;
    private ProgressBar mProgressBar;
    private TextView mPlaceNameView;
    private TextView mAddressView;
    private TextView mSetLocationTextView;
    private TextView mMapStubView;

    private MapImageListener mMapImageListener;

    public LocationInfoWidget(Context context) {
        super(context);
    }

    public LocationInfoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cancels and drops any pending fallback timer; with no timer it does nothing, so it can be
     * called more than once.
     */
    final void cancellStreetViewTimer() {
        if (mStreetViewTimer != null) {
            mStreetViewTimer.cancel();
            mStreetViewTimer = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mMapImageView = (ImageView) findViewById(R.id.map_image);
        mMapStubView = (TextView) findViewById(R.id.map_stub);
        mPlaceNameView = (TextView) findViewById(R.id.place_name);
        mAddressView = (TextView) findViewById(R.id.first_address);
        mProgressBar = (ProgressBar) findViewById(R.id.location_progress_bar);
        mSetLocationTextView = (TextView) findViewById(R.id.set_location_text);

        mChinaMapWebView = (WebView) findViewById(R.id.map_web_view);
        // The map web view is optional in the layout, so every use of it checks for null.
        if (mChinaMapWebView != null) {
            mChinaMapWebView.getSettings().setJavaScriptEnabled(true);
        }

        // Created in code with the application context and added hidden, so the street view check
        // works in any layout that inflates this widget.
        mStreetViewWebView = new WebView(getContext().getApplicationContext());
        mStreetViewWebView.setVisibility(GONE);
        mStreetViewWebView.getSettings().setJavaScriptEnabled(true);

        addView(mStreetViewWebView);
        mHandler = new Handler();
        mResumed = true;
    }

    /**
     * Stops the street view timer and pauses the hidden street view WebView.
     */
    public void onPause() {
        cancellStreetViewTimer();

        // WebView.onPause and onResume exist from API 11, so older devices skip them.
        if (Build.VERSION.SDK_INT >= 11 && mStreetViewWebView != null)
            mStreetViewWebView.onPause();

        mResumed = false;
    }

    public void onResume() {
        mResumed = true;

        if (Build.VERSION.SDK_INT >= 11 && mStreetViewWebView != null)
            mStreetViewWebView.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancellStreetViewTimer();

        // Destroy WebView
        if (mStreetViewWebView != null) {
            // After detach the field is null, so later loadMap, onPause and onResume calls skip
            // the street view WebView.
            removeView(mStreetViewWebView);
            mStreetViewWebView.destroy();
            mStreetViewWebView = null;
        }
        mResumed = false;
    }

    public void setBitmapHelper(ImageLoader bitmapHelper) {
        this.mBitmapHelper = bitmapHelper;
    }

    /**
     * Sets location and tries to load the map picture from the cache right away.
     * If the image is not in the cache it is downloaded and the widget calls back via MapImageListener.
     *
     * @param latitude  Latitude of the map pin
     * @param longitude Longitude of the map pin
     */
    public void setLocation(double latitude, double longitude, boolean sensorEnabled) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mSensorEnabled = sensorEnabled;

        // Hides an error stub that an earlier setError may have shown.
        mMapStubView.setVisibility(GONE);

        // China builds skip the cache, the street view check and the download.
        if (BootstrapHelper.isEvernoteChina()) {
            loadChinaMap();
        } else {
            if (mBitmapHelper != null) {
                // If the cache lookup throws FileNotFoundException, control falls through to
                // loadMap with no thumbnail save pending.
                try {
                    LoadRequest imageRequest = mBitmapHelper.createRequest(
                            MapTiles.buildMapFilePath(latitude, longitude, mSensorEnabled),
                            0,
                            0,
                            mMapImageView,
                            new MapBitmapCallback(this));
                    mBitmapHelper.submit(imageRequest);
                    // Returns so that loadMap runs only when no request was submitted; on a cache
                    // miss the callback starts it later.
                    return;
                } catch (FileNotFoundException fileNotFoundException) {
                }
            }
            loadMap();
        }
    }

    /**
     * Clears the map image.
     */
    public void setEmptyLabel() {
        mMapImageView.setImageBitmap(null);
    }

    // Progress display is not used; these are no-ops
    public void showProgress() {
    }

    public void updateProgress(int progress) {
    }

    public void setProgressMax(int max) {
    }

    public void hideProgress() {
    }

    public void setPlaceName(String placeName) {
        // remove 'set location' text if current place name has any text
        if (!StringUtils.isBlank(placeName) && mSetLocationTextView != null)
            mSetLocationTextView.setVisibility(GONE);
        mPlaceNameView.setText(placeName);
    }

    public void setAddress(String address) {
        if (!StringUtils.isBlank(address) && mSetLocationTextView != null)
            mSetLocationTextView.setVisibility(GONE);
        mAddressView.setText(address);
    }

    public void setOnMapImageChangedListener(MapImageListener mapImageListener) {
        this.mMapImageListener = mapImageListener;
    }

    /**
     * Checks in a hidden WebView whether a street view is available for the location;
     * the result (or a timeout) then starts loading the street view or map image.
     */
    final void loadMap() {
        // Cancels a timer left by an earlier check, so an old timeout cannot start a second load
        // for this location.
        cancellStreetViewTimer();

        if (mStreetViewWebView != null && mLatitude != null && mLongitude != null) {
            // The checker captures the current coordinates, so a result keeps them even if
            // setLocation changes the fields while the page runs.
            mStreetViewWebView.addJavascriptInterface(new StreetViewChecker(this, mLatitude, mLongitude), "StreetViewChecker");
            // The page client starts the fallback timer and calls testImage only after the check
            // page has loaded.
            mStreetViewWebView.setWebViewClient(new StreetViewPageClient(this));
            mStreetViewWebView.loadUrl("file:///android_asset/checkStreetView.html");
        }
    }

    private void loadChinaMap() {
        if (mChinaMapWebView != null && mLatitude != null && mLongitude != null) {
            mChinaMapWebView.setWebViewClient(new ChinaMapPageClient(this));
            mChinaMapWebView.loadUrl("file:///android_asset/autonavi_map.html");
        } else {
            // With no web view or no coordinates the China map is not loaded and only a warning is
            // logged.
            Log.w(TAG, "loadChinaMap(): mChinaMapWebView=" + mChinaMapWebView + " mLatitude=" + mLatitude + " mLongitude=" + mLongitude);
        }
    }

    public void setError(int errorStringId) {
        // Shows the message in place of the map and clears both labels; setMapImage undoes this.
        mMapStubView.setVisibility(VISIBLE);
        mMapStubView.setText(getContext().getString(errorStringId));
        mMapImageView.setVisibility(GONE);
        mPlaceNameView.setText("");
        mAddressView.setText("");
    }

    /**
     * Called for a cached bitmap; downloaded images go to the listener rather than here.
     */
    public void setMapImage(Bitmap bitmap) {
        mMapImageView.setImageBitmap(bitmap);
        mMapImageView.setVisibility(VISIBLE);
        mMapStubView.setVisibility(GONE);
    }

    /* Street view related state */
    StreetViewTimer mStreetViewTimer;

    final void loadStreetView(double latitude, double longitude, double heading, boolean useStreetView) {
        // Uses the image view's last measured size; StreetViewMapFetcher.fetch rescales it to its
        // height and width limits.
        LoadStreetViewTask imageLoader = new LoadStreetViewTask(this,
                latitude, longitude, heading,
                
                mMapImageView.getMeasuredWidth(),
                mMapImageView.getMeasuredHeight(),
                
                useStreetView);

        imageLoader.execute();
    }

    final void setOnMapImageChanged(MapImageResult result) {
        // With no listener set, results and errors are dropped.
        if (mMapImageListener != null)
            mMapImageListener.onMapImageChanged(this, result);
    }

    final void setOnError(int errorStringId) {
        if (mMapImageListener != null)
            mMapImageListener.onMapImageError(this, errorStringId);
    }

    /**
     * Downloads in doInBackground and reports in onPostExecute on the thread that started it.
     */
    static class LoadStreetViewTask extends AsyncTask<Void, Void, MapImageResult> {
    	final LocationInfoWidget widget;
    	double latitude;
    	double longitude;
    	double heading;
    	int width;
    	int height;
    	boolean useStreetView;
	
    	public LoadStreetViewTask(LocationInfoWidget widget, double latitude, double longitude,
    			double heading, int width, int height, boolean useStreetView) {
    		this.widget = widget;
    		this.latitude = latitude;
    		this.longitude = longitude;
    		this.heading = heading;
    		this.width = width;
            this.height = height;
            this.useStreetView = useStreetView;
        }

    	@Override
    	protected MapImageResult doInBackground(Void... params) {
            // When no street view was found, or the timer fired, the satellite mode requests a
            // static map instead.
            int mode = useStreetView ? StreetViewMapFetcher.MODE_STREETVIEW : StreetViewMapFetcher.MODE_SATELLITE;
            StreetViewMapFetcher fetcher = new StreetViewMapFetcher(mode);
            return fetcher.fetch(latitude, longitude, heading, width, height);
        }

        @Override
        protected void onPostExecute(MapImageResult result) {
            // fetch returns null only when URL encoding fails; a failed download still gives a
            // result whose bitmap is null, and it is passed to the listener.
            if(result != null) {
                // The save needs a pending miss, a loader and a bitmap, and the flag is cleared
                // first, so a failing save is not retried.
                if (widget.mPendingThumbnailSave && widget.mBitmapHelper != null && result.getBitmap() != null) {
                	widget.mPendingThumbnailSave = false;
                    try {
                        widget.getContext();
                        // Stored under the same path that setLocation builds for its cache
                        // request.
                        ImageLoader.putThumbnail(MapTiles.buildMapFilePath(latitude, longitude, widget.mSensorEnabled),
                                result.getBitmap());
                    } catch (FileNotFoundException fileNotFoundException) {
                        // no map file, so the thumbnail is not saved
                    } catch (Exception e) {
                    	Log.e(LocationInfoWidget.TAG, "debug can't save map thumbnail to file", e);
                    }
                }
                widget.setOnMapImageChanged(result);
            } else {
                widget.setOnError(R.string.map_not_found);
            }
        }
    }

    /**
     * A JavaScript bridge whose public methods the check page calls; those calls arrive off the UI
     * thread, so hasStreetView posts its work to the widget's handler.
     */
    public static class StreetViewChecker {
    	final LocationInfoWidget widget;
    	/**
    	 * Read by StreetViewRunnable as the heading, and stays 0 if the page never sets it.
    	 */
    	double streetViewAngle;
    	private final String logTag;
    	double latitude;
    	double longitude;
	
    	public StreetViewChecker(LocationInfoWidget widget, double latitude, double longitude) {
            this.widget = widget;
            logTag = StreetViewChecker.class.getSimpleName();
            streetViewAngle = 0.0D;
            this.latitude = latitude;
            this.longitude = longitude;
        }
	
        public void hasStreetView(boolean streetViewFound) {
            Log.e((new StringBuilder()).append(logTag).append("::JAVASCRIPT").toString(), (new StringBuilder())
            		.append("hasStreetView: ").append(streetViewFound).toString());
            if(widget.mHandler != null) {
                // With no handler the answer is dropped and the fallback timer decides.
                widget.mHandler.post(new StreetViewRunnable(this, streetViewFound));
            }
        }

        public void setStreetViewAngle(double angle) {
            Log.e(logTag, (new StringBuilder()).append("setStreetViewAngle: ").append(angle).toString());
            // Turns the angle round and wraps it: 90 gives 270, and 270 gives 90.
            streetViewAngle = (180D + angle) % 360D;
        }
    }
}
