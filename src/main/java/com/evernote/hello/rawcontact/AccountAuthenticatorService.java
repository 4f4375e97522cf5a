/*
 * A Service the system binds to for account authentication. It hands out the binder of one
 * HelloAccountAuthenticator, kept process-wide in a static field.
 */
package com.evernote.hello.rawcontact;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * This is the Account Authenticator for Hello.
 */
public class AccountAuthenticatorService extends Service {

	private static HelloAccountAuthenticator authenticator = null;

	@Override
	public IBinder onBind(Intent intent) {
		IBinder binder = null;
		// Only the authenticator action gets a binder; any other action binds to null.
		if(intent.getAction().equals(AccountManager.ACTION_AUTHENTICATOR_INTENT))
			binder = getAuthenticator().getIBinder();
		return binder;
	}

	/**
	 * Created on first bind and reused by later binds and service instances.
	 */
	private HelloAccountAuthenticator getAuthenticator() {
		if(authenticator == null)
			authenticator = new HelloAccountAuthenticator(this);
		return authenticator;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
