package com.evernote.hello.ui.social;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evernote.hello.R;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.sdk.util.StringUtils;

/**
 * The UI that is used when the token cannot be retrieved and a web view is needed to receive the
 * verifier.
 */

public class TwitterConnectFragment extends BaseFragment {

	/**
	 * Set while building the view, before the task starts, because the task reads them on its
	 * background thread.
	 */
	String apiKey;
	String apiSecret;

	private static final String LOG_TAG = TwitterConnectFragment.class.getSimpleName();

	/**
	 * Web view to work with twitter authorization pages
	 */
	WebView webView;
	ProgressBar progressBar;

	/**
	 * Receives the authorization URL from the task as message 0.
	 */
	Handler handler = new Handler(new TwitterConnectUrlHandler(this));

	/**
	 * Background task that will receive the authorization URL from server (or exception) and then pass it
	 * on to the web view control
	 */
	private TwitterTask task;

	/**
	 * One time use of callback
	 */
	private ConnectResultCallback callback;

	/**
	 * Written by the background task and read later by handleVerifier, which pairs it with the
	 * verifier.
	 */
	org.scribe.model.Token requestToken;

	public TwitterConnectFragment() {
	}

	/**
	 * Set callback for events
	 * 
	 * @param callback
	 */
	public final void setCallback(ConnectResultCallback callback) {
		// Replaces any earlier callback. deliverResult clears it after one use.
		this.callback = callback;
	}

	/**
	 * Inflates the layout, sets up the web view and starts loading the authorization URL.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.twitter_connect_fragment, container,
				false);

		// get keys
		apiKey = activity.getString(R.string.twitter_api_key);
		apiSecret = activity.getString(R.string.twitter_api_secret_key);

		// progress bar
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

		// find web view
		webView = (WebView) rootView.findViewById(R.id.web_page);
		webView.setWebViewClient(new TwitterConnectWebViewClient(this));
		webView.setWebChromeClient(new TwitterConnectChromeClient(this));
		// to receive focus
		webView.requestFocus(View.FOCUS_DOWN);

		// ensure we have focus in case of drop downs within web view
		webView.setOnTouchListener(new TwitterConnectTouchListener(this));

		// start background thread to load URL in webView
		task = new TwitterTask(TwitterConnectFragment.this);
		// A new task is created for each view because an AsyncTask can be executed only once.
		startLoading();
		return rootView;
	}

	/**
	 * Notifies the callback that no result was delivered and releases the task and the web view.
	 */
	@Override
	public final void onDestroyView() {
		// try to cancel callback
		super.onDestroyView();
		// Reports that no result arrived. If a result was already delivered, the callback is null
		// by now and nothing is sent.
		if (callback != null) {
			callback.onConnectResult(null, null);
		}

		if (task != null) {
			// Cancelling keeps onPostExecute from running, so no URL is posted after the view is
			// gone.
			task.cancel(true);
			task = null;
		}

		if (webView != null) {
			// The reference is dropped after destroy, because a destroyed web view cannot be used
			// again.
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Starts the background task that loads the authorization URL
	 */
	private void startLoading() {
		task.execute();
	}

	/**
	 * Accept string for validation and post result upward...
	 */
	void handleVerifier(String uri) {
		getFragmentManager().popBackStack();
		// A blank verifier string delivers nothing, and the callback stays set for a later result.
		if (!StringUtils.isBlank(uri)) {
			deliverResult(requestToken, new org.scribe.model.Verifier(uri));
		}
	}

	/**
	 * Notifies the callback once about the result.
	 * 
	 * @param token
	 *            request token
	 * @param verifier
	 *            received verifier
	 */
	private void deliverResult(org.scribe.model.Token token, org.scribe.model.Verifier verifier) {
		// The callback is cleared after one call, so each connect attempt reports at most once.
		if (callback != null) {
			callback.onConnectResult(token, verifier);
			callback = null;
		}
	}

	/**
	 * Background task that will receive the authorization URL from server (or exception) and then pass it
	 * on to the web view control
	 */
	static class TwitterTask extends AsyncTask<Void, Void, String> {

		final TwitterConnectFragment fragment;

		private Exception error;

		TwitterTask(TwitterConnectFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the work starts, so the spinner shows while the URL is
			// fetched.
			fragment.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... dummy) {
			// build the Twitter service
			org.scribe.oauth.OAuthService twitter = new org.scribe.builder.ServiceBuilder().provider(SocialApis.Twitter.class).apiKey(fragment.apiKey)
					.apiSecret(fragment.apiSecret).callback("twconnect://success")
					.build();
			try {
				// Stored on the fragment because it is needed again later, together with the verifier.
				fragment.requestToken = twitter.getRequestToken();

				// return authentication URL
				return twitter.getAuthorizationUrl(fragment.requestToken);
			} catch (Exception e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(String url) {
			fragment.progressBar.setVisibility(View.GONE);
			// On failure the fragment is closed; its onDestroyView then reports no result to the
			// callback.
			if (error != null) {
				fragment.getFragmentManager().popBackStack();
				return;
			}
			// The URL goes through the fragment's handler as message 0 instead of straight to the web
			// view.
			Message msg = fragment.handler.obtainMessage(0, url);
			fragment.handler.sendMessage(msg);
		}
	}
}
