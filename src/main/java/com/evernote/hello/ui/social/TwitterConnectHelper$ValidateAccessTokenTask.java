package com.evernote.hello.ui.social;

import android.os.AsyncTask;

/**
 * Checks in the background whether a saved Twitter access token exists.
 */
class TwitterConnectHelper$ValidateAccessTokenTask extends AsyncTask<Void, Void, Boolean> {

	final TwitterConnectHelper helper;

	private TwitterConnectHelper$ValidateAccessTokenTask(TwitterConnectHelper helper) {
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
