/*
 * Account authenticator whose one active operation is addAccount. addAccount returns an intent for
 * AuthenticatorActivity that carries the caller's response, so the account manager starts that
 * screen. Every other operation logs its name and returns null.
 */
package com.evernote.hello.rawcontact;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

final class HelloAccountAuthenticator extends AbstractAccountAuthenticator {
	private Context context;

	public HelloAccountAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
		Bundle result = new Bundle();
		Intent i = new Intent(this.context, AuthenticatorActivity.class);
		// AccountAuthenticatorActivity reads the response from this extra to report its outcome. A
		// bundle holding KEY_INTENT tells the account manager to launch the activity instead of
		// treating the call as finished.
		i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		result.putParcelable(AccountManager.KEY_INTENT, i);
		return result;
	}

	@Override
	public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		// Under the AbstractAccountAuthenticator contract, a null return means the result is to be
		// delivered later through the response object.
		Log.i("Evernote.Hello.AccountAuthenticatorService", "confirmCredentials");
		return null;
	}

	@Override
	public final Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		Log.i("Evernote.Hello.AccountAuthenticatorService", "editProperties");
		return null;
	}

	@Override
	public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		Log.i("Evernote.Hello.AccountAuthenticatorService", "getAuthToken");
		return null;
	}

	@Override
	public final String getAuthTokenLabel(String authTokenType) {
		Log.i("Evernote.Hello.AccountAuthenticatorService", "getAuthTokenLabel");
		return null;
	}

	@Override
	public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Log.i("Evernote.Hello.AccountAuthenticatorService", "hasFeatures: " + features);
		return null;
	}

	@Override
	public final Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		Log.i("Evernote.Hello.AccountAuthenticatorService", "updateCredentials");
		return null;
	}

}
