package com.evernote.hello.ui.social;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

/**
 * Class that runs on the background thread and retrieves a new access token.
 */
class LinkedInConnectHelper$RetrieveAccessTokenTask extends AsyncTask<Object, Object, org.scribe.model.Token> {

	final LinkedInConnectHelper helper;

	LinkedInConnectHelper$RetrieveAccessTokenTask(LinkedInConnectHelper helper) {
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
