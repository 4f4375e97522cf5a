/*
 * Posted to the UI thread when the status listener starts; backs out through the activity without
 * checking the fragment's state.
 */
package com.evernote.hello.ui.capture.connect;

final class ConnectionLostRunnable implements Runnable {
	final ConnectionCallback connection;
	
	ConnectionLostRunnable(final ConnectionCallback connection) {
		this.connection = connection;
	}


	@Override
	public final void run() {
		connection.fragment.activity.onBackPressed();
	}

}
