package com.evernote.hello.ui.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.contact2.ProfileLoadListener;
import com.evernote.hello.contactsearch.LinkedInContactSearch;
import com.evernote.hello.contactsearch.linkedin.LinkedInApi;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.StringUtils;

/**
 * LinkedIn connect flow. The background tasks report back through uiHandler, whose Handler is
 * bound to the looper of the thread that creates this helper.
 */
public class LinkedInConnectHelper implements ProfileLoadListener, LinkedInAuthCallback{

	static final String LOG_TAG = LinkedInConnectHelper.class.getSimpleName();

	/**
	 * The value -1 means no caller request code. postResult sends nothing while the code it is
	 * given is -1.
	 */
	int requestCode = -1;

	Context context;

	/**
	 * Handler to send connect results to
	 */
	Handler callerHandler;

	final String apiKey;
	final String apiSecret;

	/**
	 * Fragment that used to work with authentication in case if validated taken is invalid and we need to se
	 * authorization dialog
	 */
	private BaseFragment fragment;

	/**
	 * Set when authorization starts. Cleared when an auth result arrives without both a token and
	 * a verifier.
	 */
	boolean connecting = false;

	/**
	 * Pending request, reset whenever authorization starts.
	 */
	Object pendingToken = null;

	/**
	 * The key and secret are read once and kept final, so every request from this helper uses the
	 * same pair.
	 */
	public LinkedInConnectHelper(Context context) {
		this.context = context;
		apiKey = context.getString(R.string.linkedin_api_key);
		apiSecret = context.getString(R.string.linkedin_api_secret_key);
	}

	/**
	 * Requests authentication. Results are posted to the given handler.
	 */
	private void authorize(Handler handler, int requestCode, BaseFragment fragment) {
		startAuthorization(handler, requestCode, fragment);
	}

	/**
	 * Starts connecting to the LinkedIn service: remembers the caller and checks the saved credentials in
	 * the background.
	 */
	private void startAuthorization(Handler callerHandler, int requestCode, BaseFragment fragment) {
		
		// Caller state is stored before the task starts, so it is already in place when the task's
		// result reaches uiHandler.
		this.requestCode = requestCode;
		connecting = true;
		this.callerHandler = callerHandler;
		this.fragment = fragment;
		pendingToken = null;
		new ValidateAccessTokenTask(this).execute();
	}

	/**
	 * Loads the saved LinkedIn access token from the preferences.
	 */
	private static org.scribe.model.Token loadSavedToken() {

		SharedPreferences settings = SettingsStore.getPreferences();

		// A missing key comes back empty (a Token takes no null), which hasSavedToken treats as blank.
		String accessToken = settings.getString("linkedInAccessToken", "");
		String secret = settings.getString("linkedInSecret", "");

		return new org.scribe.model.Token(accessToken, secret);
	}

	/**
	 * Clears saved token.
	 */
	public static void clearSavedToken() {
		// Both keys are removed in one edit, so a token is never left behind without its secret.
		SettingsStore.getPreferences().edit().remove("linkedInAccessToken").remove("linkedInSecret")
				.commit();
	}

	/**
	 * Checks whether we have the saved access token
	 */
	final boolean hasSavedToken() {
		fragment.getHostActivity();
		org.scribe.model.Token accessToken = loadSavedToken();
		// Both parts must be non-blank. A token saved without its secret counts as absent.
		return !StringUtils.isBlank(accessToken.getToken()) && !StringUtils.isBlank(accessToken.getSecret());
	}

	/**
	 * Both values go into one edit that is committed synchronously, so neither is written without
	 * the other.
	 */
	final void saveToken(org.scribe.model.Token accessToken) {
		fragment.getHostActivity();
		SettingsStore.getPreferences().edit().putString("linkedInAccessToken", accessToken.getToken())
				.putString("linkedInSecret", accessToken.getSecret()).commit();
	}

	/**
	 * Retrieves the access token in the background; the result is posted to uiHandler.
	 */
	final void retrieveAccessToken(org.scribe.model.Token requestToken, org.scribe.model.Verifier verifier) {
		// get access token in the background thread
		new RetrieveAccessTokenTask(this).execute(requestToken, verifier);
	}

	/**
	 * Runs the profile fetch off the UI thread. Completion comes back as message 5 with arg1 = 1.
	 */
	final void fetchProfileInfo() {
		// fetch user info in the background thread
		new RetrieveProfileInfoTask(this).execute();
	}

	/**
	 * Show another fragment in order to receive verifier.
	 */
	final void showConnectFragment() {
		// request another verifier
		if (fragment != null) {

			// check if already have such fragment
			LinkedInConnectFragment connectFragment = (LinkedInConnectFragment) fragment.getFragmentManager().findFragmentByTag(
					LinkedInConnectFragment.class.getSimpleName());

			// if not, create new one
			if (connectFragment == null) {
				connectFragment = new LinkedInConnectFragment();
			}
			// The listener is set on a reused fragment too, so results always return to this
			// helper.
			connectFragment.setListener(this);

			// show it
			if (!connectFragment.isAdded()) {
				fragment.getFragmentManager().beginTransaction()
						.add(R.id.fragment_container, connectFragment, LinkedInConnectFragment.class.getSimpleName())
						.addToBackStack(null).commitAllowingStateLoss();
			}

		} else {
			// With no parent fragment there is nowhere to show the connect UI, so the request is
			// only logged.
			Log.e(LOG_TAG, "requestVerifier parent fragment is null");
		}
	}

	@Override
	public final boolean isLoaded() {
		// Loaded here only means an access token is saved. No profile data is checked.
		return LinkedInApi.hasAccessToken();
	}

	@Override
	public final void postResultTo(BaseFragment fragment, Handler handler, int requestCode) {
		// Results go to handler, using requestCode as the message code.
		authorize(handler, requestCode, fragment);
	}

	@Override
	public final void postResult(Handler handler, int requestCode) {
		PeopleApp.getAppContext();
		// The saved token is always cleared. The caller is notified only when it gave a handler
		// and a request code other than -1.
		clearSavedToken();
		if (handler != null && requestCode != -1) {
			handler.sendEmptyMessage(requestCode);
		}
	}

	/**
	 * Handles authorization results.
	 */
	@Override
	public final void onAuthResult(org.scribe.model.Token token, org.scribe.model.Verifier verifier) {
		// A result missing either value counts as a failure and ends connecting.
		if(token != null && verifier !=null) {
			// Message 3 carries the token and verifier together in one request object.
			Message msg = uiHandler.obtainMessage(3);
			msg.obj = new LinkedInConnectRequest(this, token, verifier); 
			uiHandler.sendMessage(msg);
		} else {
			connecting = false;
			uiHandler.sendEmptyMessage(2);
		}

	}
	
	/**
	 * Handle class that process internal messages
	 */
	Handler uiHandler = new Handler(new LinkedInConnectHandlerCallback(this));

	/**
	 * Class that runs on the background thread and retrieves a new access token.
	 */
	static class RetrieveAccessTokenTask extends AsyncTask<Object, Object, org.scribe.model.Token> {

		final LinkedInConnectHelper helper;

		RetrieveAccessTokenTask(LinkedInConnectHelper helper) {
			this.helper = helper;
		}

		@Override
		protected org.scribe.model.Token doInBackground(Object... arg) {
			Object accessTokens = null;
			// Any exception, including a bad argument cast, is logged and becomes a null result
			// instead of escaping the task.
			try {
				// retrieve both request token and provided verifier from
				// parameters
				org.scribe.model.Token requestToken = (org.scribe.model.Token) arg[0];
				org.scribe.model.Verifier verifier = (org.scribe.model.Verifier) arg[1];

				accessTokens = new org.scribe.builder.ServiceBuilder().provider(SocialApis.LinkedIn.class).apiKey(helper.apiKey).apiSecret(helper.apiSecret).build()
						.getAccessToken(requestToken, verifier);
			} catch (Exception e) {
				Log.e(LinkedInConnectHelper.LOG_TAG, "Error occured while getting access token", e);
				accessTokens = null;
			}

			return (org.scribe.model.Token) accessTokens;
		}

		@Override
		protected void onPostExecute(org.scribe.model.Token result) {
			// Success is message 4 with the value in obj. Failure is message 5 with arg1 = 0.
			if (result != null) {
				Message msg = helper.uiHandler.obtainMessage(4);
				msg.obj = result;
				helper.uiHandler.sendMessage(msg);
			} else {
				helper.uiHandler.obtainMessage(5, 0, -1)
						.sendToTarget();
			}
		}
	}

	/**
	 * Retrieves user profile information.
	 */
	static class RetrieveProfileInfoTask extends AsyncTask<Void, Void, Void> {

		final LinkedInConnectHelper helper;

		RetrieveProfileInfoTask(LinkedInConnectHelper helper) {
			this.helper = helper;
		}

		@Override
		protected Void doInBackground(Void... args) {
			// get LinkedIn profile
			new LinkedInContactSearch(helper.context).fetchOwnerProfile();
			return null;
		}

		/**
		 * Always reports message 5 with arg1 = 1 once the fetch returns. This is the same code a
		 * failed token exchange uses with arg1 = 0.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// notify we finished
			helper.uiHandler.obtainMessage(5, 1, -1)
					.sendToTarget();
		}
	}

	/**
	 * Checks in the background whether a saved LinkedIn access token exists. The result is received in the
	 * UI thread in uiHandler.
	 */
	static class ValidateAccessTokenTask extends AsyncTask<Void, Void, Boolean> {

		final LinkedInConnectHelper helper;

		ValidateAccessTokenTask(LinkedInConnectHelper helper) {
			this.helper = helper;
		}

		@Override
		protected Boolean doInBackground(Void... dummy) {
			// Reads preferences off the UI thread. This only checks that saved values exist, not that
			// the server accepts them.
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
