package com.evernote.hello.ui.social;

import android.os.AsyncTask;
import android.os.Message;

/**
 * Exchanges the request token and verifier on a background thread. The arguments must be passed in
 * exactly that order.
 */
class TwitterConnectHelper$RetrieveAccessTokenTask extends AsyncTask<Object, Object, org.scribe.model.Token> {

	final TwitterConnectHelper helper;

	TwitterConnectHelper$RetrieveAccessTokenTask(TwitterConnectHelper helper) {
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
