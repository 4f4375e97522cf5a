/*
 * Tracks the device position with the platform LocationManager. Last-known fixes and live GPS and
 * network updates are merged into one lastLocation, chosen by isBetterLocation. isAvailable must
 * run on the main thread: it syncs the provider switches from SettingsStore, sends any known fix
 * to listeners with cached=true, and starts updates together with a StopLocationTimer.
 * LocationUpdateListener and StopLocationTimer share lastLocation, listeners and stopUpdates
 * through package access. They deliver live fixes with cached=false and end updates on good
 * accuracy or when the timer finishes.
 */
package com.evernote.hello.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CountDownTimer;

import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.AppUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LocationTracker extends LocationProvider {
	static final String TAG = LocationTracker.class.getSimpleName();
	private final LocationManager locationManager;
	/**
	 * volatile so a fix written by the update listener is seen by reads on other threads.
	 */
	volatile Location lastLocation;
	LocationListener locationListener;
	/*集合定义*/
	ConcurrentLinkedQueue<LocationClientListener> listeners;
	private boolean useGps;
	private boolean useNetwork;
	/**
	 * True only while at least one provider registration succeeded; stopUpdates resets it.
	 */
	private boolean updatesRequested;
	private CountDownTimer timeoutTimer;

	public LocationTracker(final Context context) {
		this.listeners = new ConcurrentLinkedQueue<LocationClientListener>();
		this.locationListener = new LocationUpdateListener(this);
		this.useGps = true;
		this.useNetwork = true;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public final void addListener(final LocationClientListener locationListener) {
		this.listeners.add(locationListener); // 加入locationListener 到集合中
	}

	@Override
	public final void removeListener(final LocationClientListener locationListener) {
		this.listeners.remove(locationListener); // 移除 locationListener
	}

	@Override
	public final boolean isActive() {
		return SettingsStore.isGpsLocationEnabled() || SettingsStore.isNetworkLocationEnabled();
	}

	/*
	 * 决定是否可以使用Location Tracker，检测location的Avaiable 添加Location_Listener 并
	 * requestLocationUpdate，设置定时器。
	 */
	@Override
	public final boolean isAvailable(final Context context) {
		AppUtils.assertMainThread(); 
		if (this.locationManager == null) { // location Manager为null，返回false
			return false;
		}

		final boolean gpsLocationEnabled = SettingsStore.isGpsLocationEnabled(); // 是否允许地理信息
		final boolean networkLocationEnabled = SettingsStore.isNetworkLocationEnabled();
		// A settings change drops the current registrations. Because stopUpdates clears
		// updatesRequested, the check below registers again with the new switches.
		if (this.useGps != gpsLocationEnabled || this.useNetwork != networkLocationEnabled) {
			this.useGps = gpsLocationEnabled;
			this.useNetwork = networkLocationEnabled;
			stopUpdates(); // 停止定位更新
		}
		final Location bestLastKnown = getBestLastKnown();
		if (isBetterLocation(bestLastKnown, this.lastLocation)) {
			this.lastLocation = bestLastKnown;
		}
		if (this.lastLocation != null) {
			// Sent on every call, even when the fix has not changed.
			notifyListeners(this.lastLocation, true);
		}
		if (!this.updatesRequested) {
			requestUpdates();
		}
		// False when no enabled provider could be registered.
		return this.updatesRequested;
	}

	@Override
	public final void stop() {
		if (this.locationManager != null) {
			stopUpdates();
		}
	}

	@Override
	public final Location getLastLocation() {
		final Location bestLastKnown = getBestLastKnown();
		if (isBetterLocation(bestLastKnown, this.lastLocation)) {
			this.lastLocation = bestLastKnown;
			notifyListeners(this.lastLocation, true);
		}
		return this.lastLocation;
	}

	private void requestUpdates() {
		// Cancelling first keeps two countdowns from running at once.
		if (this.timeoutTimer != null) {
			this.timeoutTimer.cancel();
		}

		if (this.useGps||this.useNetwork) {
			this.timeoutTimer = new StopLocationTimer(this);  // 新建stopLocationTimer
																	// 启动定时器
			this.timeoutTimer.start();	
		}

		try {
			if (this.useGps && this.locationManager.isProviderEnabled("gps")) {
				// A minimum time of 0 and a minimum distance of 0 ask for every fix the provider
				// produces.
				this.locationManager.requestLocationUpdates("gps", 0L, 0.0f, this.locationListener); // 对locationListener
																										// 进行监听更新

				this.updatesRequested = true;
			}
		} catch (Exception e) {
		}

		try {
			if (this.useNetwork && this.locationManager.isProviderEnabled("network")) {
				this.locationManager.requestLocationUpdates("network", 0L, 0.0f, this.locationListener); 
				this.updatesRequested = true;
			}
		} catch (Exception e) {
		}

		// With nothing registered, the timer is cancelled so listeners get no ticks and no
		// onFixLost.
		if (!this.updatesRequested && this.timeoutTimer != null) {
			this.timeoutTimer.cancel();
		}
	}

	public void stopUpdates() {
		if (this.timeoutTimer != null) {
			this.timeoutTimer.cancel();
		}
		if (this.updatesRequested) {
			this.locationManager.removeUpdates(this.locationListener);
			this.updatesRequested = false;
		}
	}
	/*
	 * 鲁棒定位检测，对gps和基于网络的定位进行检测，估算定位的贴切性
	 */
	private Location getBestLastKnown() {
		Location bestLocation = null;
		// An exception from either lookup leaves that provider's fix null.
		try {
			Location lastKnownGps = null;
			Location lastKnownNet = null;
			try {
				lastKnownGps = this.locationManager.getLastKnownLocation("gps");
			} catch (Exception e) {
			}
			try {
				lastKnownNet = this.locationManager.getLastKnownLocation("network");
			} catch (Exception e) {
			}
			// A fix at exactly 0,0 is treated as unusable.
			if (lastKnownGps != null && (lastKnownGps.getLatitude() != 0.0 || lastKnownGps.getLongitude() != 0.0)) {
				bestLocation = lastKnownGps;
			}
			if (lastKnownNet != null && (lastKnownNet.getLatitude() != 0.0 || lastKnownNet.getLongitude() != 0.0)) {
				// Network wins when no usable GPS fix exists or GPS reports a larger accuracy radius; e.g. GPS at
				// 40 m against network at 25 m picks network.
				if (bestLocation == null 
						|| bestLocation.getAccuracy() > lastKnownNet.getAccuracy()){
					 bestLocation = lastKnownNet;
				}
			}
		} catch (Exception e) {
		}
		return bestLocation;
	}

	void notifyListeners(final Location location, final boolean cached) { // 因为是listeners是在内存中用集合实现，
																			   // 所以直接通知，遍历
		for (final LocationClientListener locationListener : this.listeners) {
			if (locationListener != null) {
				locationListener.onLocationChanged(location, cached);
			}
		}
	}

	/**
	 * Fixes more than two minutes newer win and fixes more than two minutes older lose. Otherwise
	 * a more accurate fix wins, a newer fix that is not less accurate wins, and a newer fix from
	 * the same provider wins if it is at most 200 m worse. Example: 30 s newer at 50 m against 40
	 * m gives a delta of 10, so it is better only if both fixes come from the same provider.
	 */
	static boolean isBetterLocation(final Location location, final Location referenceLocation) {
		final boolean better;
		if (location == null) {
			better = false;
		} else if (referenceLocation == null) {
			better = true;
		} else {

			final long timeDelta = location.getTime() - referenceLocation.getTime();
			final boolean significantlyNewer = timeDelta > 120000L;
			final boolean significantlyOlder = timeDelta < -120000L;
			final boolean newer = timeDelta > 0L;
			if (significantlyNewer) {
				better = true;
			} else if (significantlyOlder) {
				better = false;
			} else {

				// The cast truncates toward zero, so a 0.5 m difference becomes 0 and counts as
				// neither more nor less accurate.
				final int accuracyDelta = (int) (location.getAccuracy() - referenceLocation.getAccuracy());
				final boolean lessAccurate = accuracyDelta > 0;
				final boolean moreAccurate = accuracyDelta < 0;
				final boolean significantlyLessAccurate = accuracyDelta > 200;
				final boolean fromSameProvider = isSameProvider(location.getProvider(), referenceLocation.getProvider());
				if (moreAccurate) {
					better = true;
				} else if (newer && !lessAccurate) {
					better = true;
				} else {
					better = (newer && !significantlyLessAccurate && fromSameProvider);
				}
			}
		}
		return better;
	}

	/**
	 * Two null providers count as the same.
	 */
	private static boolean isSameProvider(final String provider1, final String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
}
