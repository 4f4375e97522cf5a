package com.evernote.hello.ui.social;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

/**
 * Class that runs on the background thread and retrieves a new access token.
 */
class LinkedInConnectHelper$RetrieveAccessTokenTask extends AsyncTask<Object, Object, b.b.d.i> {

	final LinkedInConnectHelper helper;

	LinkedInConnectHelper$RetrieveAccessTokenTask(LinkedInConnectHelper helper) {
		this.helper = helper;
	}

	@Override
	protected b.b.d.i doInBackground(Object... arg) {
		Object accessTokens = null;
		// Any exception, including a bad argument cast, is logged and becomes a null result
		// instead of escaping the task.
		try {
			// retrieve both request token and provided verifier from
			// parameters
			b.b.d.i requestToken = (b.b.d.i) arg[0];
			b.b.d.k verifier = (b.b.d.k) arg[1];

			accessTokens = new b.b.a.a_2().a(b.b.a.a.e.class).b(helper.apiKey).c(helper.apiSecret).a()
					.a(requestToken, verifier);
		} catch (Exception e) {
			Log.e(LinkedInConnectHelper.LOG_TAG, "Error occured while getting access token", e);
			accessTokens = null;
		}

		return (b.b.d.i) accessTokens;
	}

	@Override
	protected void onPostExecute(b.b.d.i result) {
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
