/*
 * A Service the sync framework binds to for contact sync. It returns the binder of one
 * HelloSyncAdapter held in a static field, and performSync, which that adapter calls for each
 * sync, only logs the account.
 */
package com.evernote.hello.rawcontact;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ContactsSyncAdapterService extends Service {
	private static final String TAG = ContactsSyncAdapterService.class.getSimpleName();
	private static HelloSyncAdapter syncAdapter = null;

	@Override
	public IBinder onBind(Intent intent) {
		IBinder ret = null;
		ret = getSyncAdapter().getSyncAdapterBinder();
		return ret;
	}

	private HelloSyncAdapter getSyncAdapter() {
		if(syncAdapter == null)
			syncAdapter = new HelloSyncAdapter(this);
		return syncAdapter;
	}

	static void performSync(Account account) {
		Log.i(TAG, "performSync: " + account.toString());
	}
}
