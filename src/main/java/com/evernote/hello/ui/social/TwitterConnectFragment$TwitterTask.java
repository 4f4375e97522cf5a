package com.evernote.hello.ui.social;

import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

/**
 * Background task that will receive the authorization URL from server (or exception) and then pass it
 * on to the web view control
 */
class TwitterConnectFragment$TwitterTask extends AsyncTask<Void, Void, String> {

	final TwitterConnectFragment fragment;

	private Exception error;

	TwitterConnectFragment$TwitterTask(TwitterConnectFragment fragment) {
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
