package com.evernote.hello.ui.social;

import android.os.AsyncTask;
import android.os.Message;

/**
 * Exchanges the request token and verifier on a background thread. The arguments must be passed in
 * exactly that order.
 */
class TwitterConnectHelper$RetrieveAccessTokenTask extends AsyncTask<Object, Object, b.b.d.i> {

	final TwitterConnectHelper helper;

	TwitterConnectHelper$RetrieveAccessTokenTask(TwitterConnectHelper helper) {
		this.helper = helper;
	}

	@Override
	protected b.b.d.i doInBackground(Object... arg) {
		// retrieve both request token and provided verifier
		// from parameters
		b.b.d.i requestToken = (b.b.d.i) arg[0];
		b.b.d.k verifier = (b.b.d.k) arg[1];

		return new b.b.a.a_2().a(b.b.a.a.f.class).b(helper.apiKey)
				.c(helper.apiSecret).a()
				.a(requestToken, verifier);
	}

	@Override
	protected void onPostExecute(b.b.d.i result) {
		// Always posts message 4 with the result in obj. There is no separate failure message
		// here.
		Message msg = helper.uiHandler.obtainMessage(4);
		msg.obj = result;
		helper.uiHandler.sendMessage(msg);
	}
}
