/*
 * Status listener that answers both start and stop by posting a runnable to the UI thread, where
 * each runnable may back out through the activity.
 */
package com.evernote.hello.ui.capture.connect;

import com.evernote.sdk.util.StatusListener;

final class ConnectionCallback implements StatusListener {
	final HelloConnectMainFragment fragment;
	
	ConnectionCallback(final HelloConnectMainFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onStart() {
		fragment.activity.runOnUiThread(new ConnectionLostRunnable(this));
	}

	@Override
	public final void onStop() {
		fragment.activity.runOnUiThread(new ConnectionRestoredRunnable(this));
	}
	
}
