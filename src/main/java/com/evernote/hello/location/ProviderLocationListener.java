/*
 * Receives fixes for an AmapLocationProvider. A "gps" fix is converted with convertToAutoNavi,
 * keeping the raw fix when that returns null; fixes from other providers pass unchanged. The
 * result becomes lastLocation and goes to every listener, and then updates are stopped, so each
 * request yields one fix.
 */
package com.evernote.hello.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

final class ProviderLocationListener implements LocationListener {
    final AmapLocationProvider provider;

    ProviderLocationListener(AmapLocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onLocationChanged(Location location) {
        Log.d(AmapLocationProvider.TAG, "onLocationChanged() thread(" + Thread.currentThread().getId() + ") provider: " + location.getProvider());

        if ((location.getProvider() != null) && "gps".equals(location.getProvider())) {
            Location converted = provider.convertToAutoNavi(location);

            if (converted != null) {
                location = converted;
            }
        }

        provider.lastLocation = location;
        provider.notifyListeners(provider.lastLocation, false);

        // Stop listening once a location has arrived
        provider.scheduleStopUpdates();
    }

    /**
     * The provider-state callbacks are left empty; only fixes are acted on.
     */
    @Override
    public final void onProviderDisabled(String str) {
    }

    @Override
    public final void onProviderEnabled(String str) {
    }

    @Override
    public final void onStatusChanged(String str, int i, Bundle bundle) {
    }
}
