package com.evernote.hello.ui.social;

import android.os.AsyncTask;

/**
 * Checks in the background whether a saved LinkedIn access token exists. The result is received in the
 * UI thread in uiHandler.
 */
class LinkedInConnectHelper$ValidateAccessTokenTask extends AsyncTask<Void, Void, Boolean> {

	final LinkedInConnectHelper helper;

	LinkedInConnectHelper$ValidateAccessTokenTask(LinkedInConnectHelper helper) {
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
