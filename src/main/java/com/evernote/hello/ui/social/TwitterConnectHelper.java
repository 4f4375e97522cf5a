package com.evernote.hello.ui.social;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.evernote.hello.R;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.StringUtils;

/**
 * Helper that holds the Twitter connect logic and reports the results to the caller.
 * 
 * If initial authentication fails, the fragment with WebView will be shown to the user.
 */
public final class TwitterConnectHelper implements ConnectResultCallback {
	int requestCode;
	/**
	 * Cleared when a connect result lacks a token or a verifier.
	 */
	boolean connecting;
	String apiKey;
	String apiSecret;

	/**
	 * Handler to send connect results to
	 */
	Handler callerHandler;

	/**
	 * Handle to send messages to the UiThread
	 */
	Handler uiHandler;

	/**
	 * Fragment that used to work with authentication in case if validated taken is invalid and we need to se
	 * authorization dialog
	 */
	private Fragment fragment;

	/**
	 * Fields are filled in after construction. uiHandler must be set before onConnectResult or any
	 * task posts to it.
	 */
	public TwitterConnectHelper() {
	}

	/**
	 * Receives the request token and verifier; both are null when no result was delivered.
	 */
	@Override
	public final void onConnectResult(org.scribe.model.Token token, org.scribe.model.Verifier verifier) {
		// A result missing either value counts as a failure, ends connecting and sends message 2.
		if(token != null && verifier != null) {
			// Message 3 carries the token and verifier together in one request object.
			Message msg = uiHandler.obtainMessage(3);
			msg.obj = new TwitterConnectRequest(this, token, verifier); 
			uiHandler.sendMessage(msg);
		} else {
			connecting = false;
			uiHandler.sendEmptyMessage(2);
		}

	}

	/**
	 * Loads the saved Twitter access token from the preferences.
	 */
	private static org.scribe.model.Token loadSavedToken() {

		SharedPreferences settings = SettingsStore.getPreferences();

		// A missing key comes back empty (a Token takes no null), which hasSavedToken treats as blank.
		String accessToken = settings.getString("twitterAccessToken", "");
		String secret = settings.getString("twitterSecret", "");

		return new org.scribe.model.Token(accessToken, secret);
	}

	/**
	 * Checks whether we have the saved access token
	 */
	final boolean hasSavedToken() {
		org.scribe.model.Token accessToken = loadSavedToken();
		// Both parts must be non-blank. A token without its secret counts as absent.
		return !StringUtils.isBlank(accessToken.getToken()) && !StringUtils.isBlank(accessToken.getSecret());
	}

	final void saveToken(org.scribe.model.Token accessToken) {
		// Both values go into one edit that is committed synchronously, so neither is stored
		// without the other.
		SettingsStore.getPreferences().edit().putString("twitterAccessToken", accessToken.getToken())
				.putString("twitterSecret", accessToken.getSecret()).commit();
	}

	/**
	 * Retrieves the access token in the background; the result is posted to uiHandler.
	 */
	final void retrieveAccessToken(org.scribe.model.Token requestToken, org.scribe.model.Verifier verifier) {
		// get access token in the background thread
		new RetrieveAccessTokenTask(this).execute(requestToken, verifier);
	}

	/**
	 * Show another fragment in order to receive verifier
	 */
	final void showConnectFragment() {
		// request another verifier
		// check if already have such fragment
		TwitterConnectFragment connectFragment = (TwitterConnectFragment) fragment.getFragmentManager().findFragmentByTag(
				TwitterConnectFragment.class.getSimpleName());

		// if not, create new one
		if (connectFragment == null) {
			// The callback is set on a reused fragment too, so results always return to this
			// helper.
			connectFragment = new TwitterConnectFragment();
		}

		// set it to direct results to us
		connectFragment.setCallback(this);

		// show it
		if (!connectFragment.isAdded()) {
			fragment.getFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, connectFragment, TwitterConnectFragment.class.getSimpleName())
					.addToBackStack(null).commit();
		}

	}

	/**
	 * Exchanges the request token and verifier on a background thread. The arguments must be passed in
	 * exactly that order.
	 */
	static class RetrieveAccessTokenTask extends AsyncTask<Object, Object, org.scribe.model.Token> {

		final TwitterConnectHelper helper;

		RetrieveAccessTokenTask(TwitterConnectHelper helper) {
			this.helper = helper;
		}

		@Override
		protected org.scribe.model.Token doInBackground(Object... arg) {
			// retrieve both request token and provided verifier
			// from parameters
			org.scribe.model.Token requestToken = (org.scribe.model.Token) arg[0];
			org.scribe.model.Verifier verifier = (org.scribe.model.Verifier) arg[1];

			try {
				return new org.scribe.builder.ServiceBuilder().provider(SocialApis.Twitter.class).apiKey(helper.apiKey)
						.apiSecret(helper.apiSecret).build()
						.getAccessToken(requestToken, verifier);
			} catch (RuntimeException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(org.scribe.model.Token result) {
			// Posts message 4 with the result in obj; a failed exchange is reported like a connect
			// result without a token (message 2).
			if (result == null) {
				helper.connecting = false;
				helper.uiHandler.sendEmptyMessage(2);
				return;
			}
			Message msg = helper.uiHandler.obtainMessage(4);
			msg.obj = result;
			helper.uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Checks in the background whether a saved Twitter access token exists.
	 */
	static class ValidateAccessTokenTask extends AsyncTask<Void, Void, Boolean> {

		final TwitterConnectHelper helper;

		private ValidateAccessTokenTask(TwitterConnectHelper helper) {
			this.helper = helper;
		}

		@Override
		protected Boolean doInBackground(Void... dummy) {
			// Reads preferences off the UI thread and checks only that saved values exist.
			return helper.hasSavedToken();
		}

		@Override
		protected void onPostExecute(Boolean verifiedAccess) {
			// Message 1 means a saved token exists. Message 2 means there is none.
			if (verifiedAccess)
				helper.uiHandler.sendEmptyMessage(1);
			else
				helper.uiHandler.sendEmptyMessage(2);
		}
	}
}
