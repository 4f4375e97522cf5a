/*
 * Relays contact lookup results to the UI thread, because both outcomes change the fragment's
 * views. An empty result posts a placeholder avatar, and a loaded list posts LookupResultsRunnable
 * with that list.
 */
package com.evernote.hello.ui.capture.connect;

import com.evernote.sdk.encounter.EncounterListener;

import java.util.List;

final class ContactLookupCallback implements EncounterListener {
	final HelloConnectMainFragment fragment;

	ContactLookupCallback(HelloConnectMainFragment parent) {
	    fragment = parent;
	}

	@Override
	public final void onEmpty() {
	    fragment.activity.runOnUiThread(new PlaceholderRunnable(this));
	}

	@Override
	public final void onLoaded(List result) {
        fragment.activity.runOnUiThread(new LookupResultsRunnable(this, result));
	}
}
