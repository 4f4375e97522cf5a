/*
 * Builds a Street View or static map request for a point and size, downloads it over
 * HttpURLConnection and wraps the decoded bitmap in a MapImageResult. The mode given to the
 * constructor picks the endpoint. fetch scales the size, then buildUrl and downloadBitmap run
 * synchronously, so the caller must be off the UI thread, as LoadStreetViewTask is.
 */
package com.evernote.hello.ui.widgets.location;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class StreetViewMapFetcher {

	public static final int MODE_STREETVIEW = 0;
	public static final int MODE_SATELLITE = 1;
	private static final String TAG = StreetViewMapFetcher.class.getSimpleName();
	private int mode = MODE_STREETVIEW;

	public StreetViewMapFetcher(int mode) {
		this.mode = mode;
	}

	public final MapImageResult fetch(double latitude, double longitude, double heading, int width, int height) {
		// scale up so the requested height is at least 150
		if (height < 150) {
			// Scales both sides by the same factor so the aspect ratio holds: 400x100 becomes
			// 600x150.
			double heightScale = 150.0 / height;
			width = (int) (width * heightScale);
			height = (int) (heightScale * height);
		}
		try {
			// The larger of the two factors is used, so both sides end at or below 640: 1280x300
			// gives factor 2 and 640x150. Height can drop back under 150: 1000x100 becomes
			// 1500x150, factor 2.34375, then 640x64.
			double scaleHeightAndWidth = Math.max(scaleFor(width), scaleFor(height));
			// now size down
			width = (int) (width / scaleHeightAndWidth);
			height = (int) (height / scaleHeightAndWidth);

			// A failed download gives a result with a null bitmap, not an exception.
			Bitmap bitmap = downloadBitmap(buildUrl(latitude, longitude, heading, width, height));
			return new MapImageResult(this, bitmap, latitude, longitude);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	// scale factor that keeps the size within 640 pixels
	private static double scaleFor(int size) {
		// Factor by which size exceeds 640, e.g. 1280 gives 2.0; sizes up to 640 give 1.
		if (size > 640) {
			return (size / 640.0);
		} else {
			return 1;
		}
	}

	private String buildUrl(double latitude, double longitude, double heading, int width, int height) throws UnsupportedEncodingException {
		String latTudeLongitude = latitude + "," + longitude;
		String widthHeight = width + "x" + height;

		// The host is the setting hello.maps.host ("http://127.0.0.1:8080") when a run sets it.
		String host = System.getProperty("hello.maps.host", "http://maps.googleapis.com");
		String urlBase;
		String urlQuery;
		if (mode == MODE_STREETVIEW) {
			urlBase = host + "/maps/api/streetview";
			// Street view: 120-degree field of view, heading from the caller; the comma in the
			// location is URL-encoded.
			urlQuery = String.format("location=%s&size=%s&fov=%s&heading=%s&sensor=%s",
					URLEncoder.encode(latTudeLongitude, "UTF-8"),
					URLEncoder.encode(widthHeight, "UTF-8"),
					URLEncoder.encode("120", "UTF-8"),
					URLEncoder.encode("" + heading, "UTF-8"),
					URLEncoder.encode("true", "UTF-8")
			);
		} else {
			urlBase = host + "/maps/api/staticmap";
			// Static map: a marker at the point, zoom 16, labels in the device's default language.
			urlQuery = String.format("markers=%s&size=%s&zoom=%s&sensor=%s&language=%s",
					URLEncoder.encode(latTudeLongitude, "UTF-8"),
					URLEncoder.encode(widthHeight, "UTF-8"),
					URLEncoder.encode("16", "UTF-8"),
					URLEncoder.encode("true", "UTF-8"),
					URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8"));
		}
		return urlBase + "?" + urlQuery;
	}

	/**
	 * Downloads the image at the given URL and decodes it into a Bitmap.
	 *
	 * @return the decoded bitmap, or null if the download or decoding failed
	 */
	private static Bitmap downloadBitmap(String url) {
		InputStream inputStream = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("Accept-Charset", "UTF-8");
			// Sends the request; for error statuses getInputStream throws IOException, and the
			// method returns null.
			connection.getResponseCode();
			inputStream = connection.getInputStream();
			// decodeStream returns null when the data is not an image.
			return BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
		} catch (OutOfMemoryError oome) {
			Log.e(TAG, "Can't decode input stream into a bitmap: low memory", oome);
		} finally {
			// close the stream if it was opened
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		} // finally
		return null;
	}
}
