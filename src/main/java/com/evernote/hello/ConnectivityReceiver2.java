package com.evernote.hello;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver2 extends BroadcastReceiver {

	final PeopleActivity activity;

	ConnectivityReceiver2(PeopleActivity peopleactivity) {
		activity = peopleactivity;
	}

	/**
	 * A missing noConnectivity extra reads as false, which counts as connected.
	 */
	public final void onReceive(Context context, Intent i) {
		if (i.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			boolean connected = !i.getExtras().getBoolean("noConnectivity");
			boolean flag = PeopleApp.isNotificationsEnabled();
			// One retry per enable: the notifications flag is cleared right after it.
			if (connected && flag) {
				activity.syncClient.retry();
				PeopleApp.setNotificationsEnabled(false);
			}
		}
	}
}
