/*
 * Forwards every broadcast it receives to the plain location screen's warning update, ignoring the
 * intent's contents.
 */
package com.evernote.hello;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver {
	final EncounterLocationActivity activity;

	ConnectivityReceiver(EncounterLocationActivity encounterlocationactivity) {
		activity = encounterlocationactivity;
	}

	/**
	 * Refreshes the no-internet warning whenever connectivity changes.
	 */
	public final void onReceive(Context context, Intent i) {
		activity.updateWarning();
	}
}
