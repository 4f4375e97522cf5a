package com.evernote.hello;

import android.util.Log;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {

	final PeopleActivity activity;
	final long startTime;

	TimeoutTask(PeopleActivity peopleactivity, long l) {
		activity = peopleactivity;
		startTime = l;
	}

	/**
	 * TimerTask runs on the Timer's thread, not the main thread.
	 */
	public final void run() {
		// The start time in the log ties this timeout to its timer. The connect session ends: the
		// timer is dropped, state and pins are cleared and the members list is let go.
		Log.e(PeopleActivity.TAG, "HC timer stops: " + startTime);
		activity.cancelTimeout();
		activity.resetState();
		activity.resetConnect();
		activity.resetConnectCallback();
	}
}
