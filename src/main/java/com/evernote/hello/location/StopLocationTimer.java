/*
 * Runs a 300-second countdown started by LocationTracker.requestUpdates. Every second it reports
 * elapsed and total time to the tracker's listeners. At the end it stops the tracker and calls
 * onFixLost on each listener. Cancelling it in stopUpdates suppresses both.
 */
package com.evernote.hello.location;

import android.os.CountDownTimer;
import android.util.Log;

/**
 * Uses a timer to stop the request when it goes past the max time.
 */
final class StopLocationTimer extends CountDownTimer {
    final LocationTracker tracker; 
	/**
	 * Must equal the countdown passed to super so that elapsed time reaches the total. Example:
	 * 290000 ms remaining reports 10000 of 300000.
	 */
	private long totalMillis = 300000L; // total time 
     public StopLocationTimer(LocationTracker tracker) {
		super(300000L, 1000L);
		this.tracker = tracker;
	}

	@Override
	public final void onFinish() {
		try {
			// stop cancels this timer and removes updates before the listeners hear about the lost
			// fix.
			tracker.stop();

			if (tracker.listeners != null) {
				for (final LocationClientListener locationListener : tracker.listeners) {
					if (locationListener != null) {
						locationListener.onFixLost();
					}
				}
			}
		} catch (Exception e) {
			Log.e(LocationTracker.TAG, "Error in StopLocationTimerTask", e);
		}
	}

	@Override
	public final void onTick(final long millisUntilFinished) {
		if (tracker.listeners != null) {
			for (final LocationClientListener locationListener : tracker.listeners) {
				if (locationListener != null) {
					locationListener.onIntervalChanged(
							this.totalMillis - millisUntilFinished,
							this.totalMillis);
				}
			}
		}
	}
}
