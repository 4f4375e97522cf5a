/*
 * Supplies locations to LocationClientListeners by registering a ProviderLocationListener with a
 * location manager for whichever of the "gps" and "lbs" providers the settings allow. isAvailable,
 * which must run on the main thread, creates the manager and a Handler, replays the last fix and
 * starts updates. Each incoming fix is stored in lastLocation and passed to every listener, and
 * then updates are stopped; a LocationTimeoutTimer ends a request that gets no fix within five
 * minutes. The helper classes share state through package-private members, so lastLocation is
 * volatile and listeners is a concurrent queue. Removing the last listener, or calling stop,
 * releases the manager until the next isAvailable call.
 */
package com.evernote.hello.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.amap.mapapi.core.GeoPoint;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.AppUtils;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AmapLocationProvider extends LocationProvider {

    static final String TAG = AmapLocationProvider.class.getSimpleName();

    private Context context;
    private com.amap.mapapi.b.a_2 locationManager;
    volatile Location lastLocation;
    /**
     * A concurrent queue lets the timer and the fix listener iterate while listeners are added or
     * removed, without ConcurrentModificationException.
     */
    ConcurrentLinkedQueue<LocationClientListener> listeners = new ConcurrentLinkedQueue<LocationClientListener>();
    /**
     * True once at least one provider registration has succeeded; only stopLocationUpdates clears
     * it.
     */
    private boolean receiving;
    /**
     * Cached copies of the two settings, which isAvailable compares with the current values.
     * Starting both at true means the first call sees a change only if a setting is off.
     */
    private boolean gpsEnabled = true;
    private boolean lbsEnabled = true;
    private LocationListener locationListener = new ProviderLocationListener(this);
    private CountDownTimer timeoutTimer;
    /**
     * Stays null until the first isAvailable call; until then, scheduleStopUpdates called off the
     * main thread does nothing.
     */
    private Handler handler = null;

    public AmapLocationProvider(Context context) {
        this.context = context;
    }

    /**
     * 将gps坐标系的坐标转换成高德地图的坐标系
     *
     * @param location gpsLocation
     * @return if convert failure, return null, otherwise the converted location
     */
    @SuppressWarnings("unchecked")
    Location convertToAutoNavi(Location location) {
        Log.d(TAG, "convertGpsToAutoNavi location: " + location.getLatitude() + ":" + location.getLongitude());
        Location converted = null;

        try {
            // Scales degrees to integer microdegrees with truncation, e.g. 39.9042 gives 39904200,
            // since GeoPoint takes ints.
            int iMaxX = (int)(1E6 * location.getLatitude());
            int iMaxY = (int)(1E6 * location.getLongitude());
            GeoPoint geoPoint = new GeoPoint(iMaxX, iMaxY);

            if (geoPoint.toString() != "") {
                com.amap.mapapi.a.a_2 myCoder = new com.amap.mapapi.a.a_2(context, (byte) 0);
                List<Address> addresses = myCoder.b(geoPoint.b() / 1E6, geoPoint.a() / 1E6);

                // Only the first returned Address is used, and only if it has both coordinates.
                // The result is a copy of the input, so provider, time and accuracy are kept and
                // only latitude and longitude change. Any exception, or no usable address, returns
                // null.
                if (!addresses.isEmpty()) {
                    if (addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                        converted = new Location(location);
                        converted.setLatitude(addresses.get(0).getLatitude());
                        converted.setLongitude(addresses.get(0).getLongitude());
                        Log.d(TAG, "convertGpsToAutoNavi result: " + converted.getLatitude() + ":" + converted.getLongitude());
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "convertGpsToAutoNavi() error", e);
        }

        return converted;
    }

    private void initLocationManager(Context context) {
        if (locationManager == null) {
            locationManager = com.amap.mapapi.b.a_2.a(context);
        }
    }

    private void releaseLocationManager() {
        if (locationManager != null) {
            locationManager.b();
            locationManager = null;
        }
    }

    @Override
    public final void addListener(LocationClientListener locationListener) {
        listeners.add(locationListener);
    }

    @Override
    public final void removeListener(LocationClientListener locationListener) {
        listeners.remove(locationListener);

        // When the last listener leaves, updates are stopped and the manager is released, and the
        // next isAvailable call creates it again.
        if (listeners.size() == 0) {
            scheduleStopUpdates();
            releaseLocationManager();
        }
    }

    @Override
    public final boolean isActive() {
        return SettingsStore.isGpsLocationEnabled() || SettingsStore.isNetworkLocationEnabled();
    }

    @Override
    public final boolean isAvailable(Context context) {
        // The Handler made below binds to the calling thread's looper, and StopUpdatesTask later
        // runs on it, so this call has to be on the main thread.
        AppUtils.assertMainThread();

        initLocationManager(context);

        if (locationManager == null) {
            return false;
        }

        if (handler == null) {
            handler = new Handler();
        }

        boolean newGpsSettingValue = SettingsStore.isGpsLocationEnabled();
        boolean newLbsSettingValue = SettingsStore.isNetworkLocationEnabled();

        // A changed setting stops the current registration, which clears receiving, so the request
        // below registers again with only the providers now allowed.
        if (gpsEnabled != newGpsSettingValue || lbsEnabled != newLbsSettingValue) {
            // someone flipped a setting
            gpsEnabled = newGpsSettingValue;
            lbsEnabled = newLbsSettingValue;
            // stop the current updates
            scheduleStopUpdates();
        }

        // The replay passes firstFix as true, so a listener added after a fix gets a location at
        // once.
        if (lastLocation != null) {
            // Start the notifications flowing again
            notifyListeners(lastLocation, true);
        }

        if (!receiving) {
            requestLocationUpdates();
        }

        // False when no provider could be registered, e.g. when both settings are off.
        return receiving;
    }

    @Override
    public final void stop() {
        if (locationManager != null) {
            scheduleStopUpdates();
            releaseLocationManager();
        }
    }

    @Override
    public final Location getLastLocation() {

        // Never returns null. Before the first fix, a new Location with no coordinates is returned
        // and not kept.
        if (lastLocation == null) {
            return new Location("");
        }

        return lastLocation;
    }

    @SuppressWarnings("unchecked")
    private void requestLocationUpdates() {
        // 1 Cancel any running timeout timer.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        // Stop after 5 minutes
        if (gpsEnabled || lbsEnabled) {
            // A new timer replaces the one cancelled above; no timer is started when both settings
            // are off.
            timeoutTimer = new LocationTimeoutTimer(this);
            timeoutTimer.start();
        }

        // 2 Recreate our LocationListener if it is missing.
        if (locationListener == null) {
            locationListener = new ProviderLocationListener(this);
        }

        // 3 Register our LocationListener on each provider that is enabled
        // in the settings.
        List<String> providers = locationManager.a();

        // Expects locationManager to be non-null, which isAvailable checks before calling. A
        // failure on one provider is logged, and the loop goes on to the next.
        for (String provider : providers) {
            if ((gpsEnabled && "gps".equals(provider)) || (lbsEnabled && "lbs".equals(provider))) {
                try {
                    locationManager.a(provider, 100.0F, locationListener);
                    receiving = true;
                    Log.d(TAG, "enableLocationReceiver() turn on " + provider + " location detection");
                } catch (Exception ex) {
                    Log.d(TAG, "enableLocationReceiver " + provider + " throws exception.");
                }
            }
        }

        // With nothing registered, the timer is cancelled so it will not later report a lost fix.
        if (!receiving && (timeoutTimer != null)) {
            timeoutTimer.cancel();
        }
    }

    final void scheduleStopUpdates() {
        if (AppUtils.isOnMainThread()) {
            // On the main thread the stop runs at once; from another thread it is posted to the
            // handler so it still runs on the main thread.
            stopLocationUpdates();
        } else if (handler != null) {
            handler.post(new StopUpdatesTask(AmapLocationProvider.this));
        }
    }

    final void stopLocationUpdates() {
        // 1 Jump out if we haven't been receiving.
        try {
            if (timeoutTimer != null) {
                // The timer is cancelled even when not receiving, so every stop silences later
                // onTick and onFinish calls.
                timeoutTimer.cancel();
            }

            if (!receiving) {
                return;
            }

            // 2 Make sure whe have a manager and a listener.
            if ((locationManager != null) && (locationListener != null)) {
                locationManager.a(locationListener);
            }

            // Cleared even when the manager or listener is missing, so the next isAvailable
            // requests updates again.
            receiving = false;
        } catch (Exception ex) {
            Log.e(TAG, "disableLocationReceiver() error", ex);
        }
    }

    final void notifyListeners(Location location, boolean firstFix) {
        // 1 For each registered listener let them know about a location
        // change.
        for (LocationClientListener listener : listeners) {
            if (listener != null) {
                // firstFix is true only for the replay from isAvailable; fresh fixes from
                // ProviderLocationListener pass false.
                listener.onLocationChanged(location, firstFix);
            }
        }
    }
}
