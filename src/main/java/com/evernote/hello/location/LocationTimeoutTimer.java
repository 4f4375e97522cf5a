/*
 * Counts down five minutes in one-second ticks for an AmapLocationProvider. Each tick reports
 * progress to the provider's listeners; at the end it stops the provider and tells every listener
 * the fix is lost.
 */
package com.evernote.hello.location;

import android.os.CountDownTimer;
import android.util.Log;

final class LocationTimeoutTimer extends CountDownTimer {

    private long timeoutMillis = 5 * 60 * 1000;
    final AmapLocationProvider provider;

    public LocationTimeoutTimer(AmapLocationProvider provider) {
        super(5 * 60 * 1000, 1000); // time count down 5 minutes witch 1000 msec increment
        this.provider = provider;
    }

    @Override
    public final void onFinish() {
        try {
            // 超时后停止定位，并释放资源？
            provider.stop();

            if (provider.listeners != null) {
                for (LocationClientListener listener : provider.listeners) {
                    if (listener != null) {
                        listener.onFixLost();
                    }
                }
            }
        } catch (Exception exc) {
            Log.e(AmapLocationProvider.TAG, "Error in StopLocationTimerTask", exc);
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (provider.listeners != null) {
            for (LocationClientListener listener : provider.listeners) {
                if (listener != null) {
                    // Reports elapsed against total time, e.g. 240000 ms left gives 60000 of
                    // 300000; timeoutMillis must match the constructor's duration.
                    listener.onIntervalChanged(timeoutMillis - millisUntilFinished, timeoutMillis);
                }
            }
        }
    }
}
