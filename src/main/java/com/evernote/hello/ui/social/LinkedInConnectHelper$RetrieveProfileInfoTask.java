package com.evernote.hello.ui.social;

import android.os.AsyncTask;

import com.evernote.hello.contactsearch.LinkedInContactSearch;

/**
 * Retrieves user profile information.
 */
class LinkedInConnectHelper$RetrieveProfileInfoTask extends AsyncTask<Void, Void, Void> {

	final LinkedInConnectHelper helper;

	LinkedInConnectHelper$RetrieveProfileInfoTask(LinkedInConnectHelper helper) {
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
