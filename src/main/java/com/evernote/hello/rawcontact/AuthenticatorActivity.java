/*
 * An account-setup screen that HelloAccountAuthenticator.addAccount launches; onCreate only logs a
 * notice and finishes, showing nothing and setting no account result.
 */
package com.evernote.hello.rawcontact;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;
import android.util.Log;

/**
 * Placeholder authenticator activity that finishes immediately.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {
	private static final String TAG = AuthenticatorActivity.class.getSimpleName();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Evernote.Hello Authenticator isn't implemented yet");
        finish();
    }
}
