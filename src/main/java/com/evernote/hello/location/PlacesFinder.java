/*
 * Looks up places near a location on a background task and hands results back through a Handler
 * made when the finder is built. requestPlaces wraps the request in a PlacesTask for the shared
 * TaskExecutor. The task calls selectProvider and then queryProvider, in that order, since
 * queryProvider uses the provider just chosen. The provider number and a block time persist in
 * private shared preferences, which the task also rewrites on an over-limit error.
 */
package com.evernote.hello.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;

import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.sdk.executor.TaskExecutor;

import java.util.List;

/**
 * Finds places near a location on a background task and delivers the
 * result through the handler.
 */
public class PlacesFinder {
	static final String TAG = PlacesFinder.class.getSimpleName();
	
	private Context context;
	
	Handler handler;
	private PlaceLookup provider;
	
	public PlacesFinder(Context context) {
		this.context = context;
		// A no-argument Handler binds to the constructing thread's Looper, so the finder must be
		// built on a thread that has one, and results arrive on that thread.
		handler = new Handler();
	}
	
	public final void requestPlaces(double latitude, double longitude, PlacesListener listener) {
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		requestPlaces(location, listener);
	}
	
	public final void requestPlaces(Location location, PlacesListener listener) {
		PlacesTask task = new PlacesTask(this, location, listener);
		TaskExecutor.getInstance().execute(task);
	}
	
	/**
	 * Stored -1 means no choice yet, so the region default is stored: 5 in the China build, 2
	 * elsewhere. A different stored value reverts to the default once the block time is over a day
	 * old. Because an unset block time reads as 0, that holds at once. For example, outside China
	 * a stored 1 with block time 0 gives 0 < now - 86,400,000, so provider 2 is stored and used.
	 */
	final void selectProvider() throws PlaceException {
		int storedProvider = getStoredProvider();
		int provider = -1;
		
		if(BootstrapHelper.isEvernoteChina()) {
			/**
			 * for CHINA
			 */
			if (storedProvider == -1) {
				provider = 5;
				storeProvider(provider);		
			} else {
				if (storedProvider != 5 && getBlockTime() < System.currentTimeMillis() - 24 * 3600 * 1000) {
					provider = 5;
					storeProvider(provider);
					clearBlockTime();
				} else {
					provider = storedProvider;
				}
			}
		} else {
			/**
			 * for outside of CHINA
			 */
			if (storedProvider == -1) {
				provider = 2;
				storeProvider(provider);		
			} else {
				if (storedProvider != 2 && getBlockTime() < System.currentTimeMillis() - 24 * 3600 * 1000) {
					provider = 2;
					storeProvider(provider);
					clearBlockTime();
				} else {
					provider = storedProvider;
				}
			}
		}

		this.provider = PlaceLookup.create(context, provider);
	}
	
	final int getStoredProvider() {
		SharedPreferences pref = context.getSharedPreferences("people_places_preferences", Context.MODE_PRIVATE);
		// Returns -1 when nothing was stored, which selectProvider treats as no choice.
		return pref.getInt("people_places_preferences_provider", -1);
	}
	
	void storeProvider(int provider) {
		SharedPreferences pref = context.getSharedPreferences("people_places_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("people_places_preferences_provider", provider);
		// commit writes synchronously, which is acceptable here because callers run on the task's
		// background thread.
		editor.commit();	
	}
	
	private long getBlockTime() {
		SharedPreferences pref = context.getSharedPreferences("people_places_preferences", Context.MODE_PRIVATE);
		return pref.getLong("GOOGLE_PLACES_BLOCK_TIME", 0);
	}
	
	private void clearBlockTime() {
		SharedPreferences pref = context.getSharedPreferences("people_places_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("GOOGLE_PLACES_BLOCK_TIME", 0);
		editor.commit();
	}

	@SuppressWarnings("rawtypes")
	List queryProvider(Location location) throws PlaceException {
		// Yields null when PlaceLookup.create gave no provider.
		return this.provider != null ? this.provider.findNearby(location) : null; 
	}

}
