package com.evernote.hello;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * PeopleActivity's connectivity receiver: once the network is back, retries the sync that was
 * held back (EncounterService sets PeopleApp's notifications flag when it does not start the sync
 * service). ConnectivityReceiver is the location screen's, which only refreshes its warning.
 */
final class SyncRetryConnectivityReceiver extends BroadcastReceiver {

	final PeopleActivity activity;

	SyncRetryConnectivityReceiver(PeopleActivity activity) {
		this.activity = activity;
	}

	/**
	 * A missing noConnectivity extra reads as false, which counts as connected.
	 */
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			boolean connected = !intent.getExtras().getBoolean("noConnectivity");
			boolean syncHeldBack = PeopleApp.isNotificationsEnabled();
			// One retry per enable: the notifications flag is cleared right after it.
			if (connected && syncHeldBack) {
				activity.syncClient.retry();
				PeopleApp.setNotificationsEnabled(false);
			}
		}
	}
}
