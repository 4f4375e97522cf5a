package com.evernote.hello.ui.widgets.location;

import android.os.AsyncTask;
import android.util.Log;

import com.evernote.hello.R;
import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.util.MapTiles;

import java.io.FileNotFoundException;

/**
 * Downloads a street view or satellite image in the background; onPostExecute then runs on the UI
 * thread.
 */
class LocationInfoWidget$LoadStreetViewTask extends AsyncTask<Void, Void, MapImageResult> {
	final LocationInfoWidget widget;
	double latitude;
	double longitude;
	double heading;
	int width;
	int height;
	boolean useStreetView;
	
	public LocationInfoWidget$LoadStreetViewTask(LocationInfoWidget widget, double latitude, double longitude,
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
        // When no street view was found, or the timer ran out, a satellite static map is fetched
        // instead.
        int mode = useStreetView ? StreetViewMapFetcher.MODE_STREETVIEW : StreetViewMapFetcher.MODE_SATELLITE;
        StreetViewMapFetcher fetcher = new StreetViewMapFetcher(mode);
        return fetcher.fetch(latitude, longitude, heading, width, height);
    }

    @Override
    protected void onPostExecute(MapImageResult result) {
        // fetch returns null only when URL encoding fails. A failed download still gives a result,
        // with a null bitmap, and that result goes to the listener.
        if(result != null) {
            // Saves at most once per cache miss, and only with a real bitmap, under the path that
            // setLocation looked up.
            if (widget.mPendingThumbnailSave && widget.mBitmapHelper != null && result.getBitmap() != null) {
            	widget.mPendingThumbnailSave = false;
                try {
                    widget.getContext();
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
