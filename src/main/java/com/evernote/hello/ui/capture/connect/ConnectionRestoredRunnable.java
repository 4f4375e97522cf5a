package com.evernote.hello.ui.capture.connect;

final class ConnectionRestoredRunnable implements Runnable {
	final ConnectionCallback connection;
	
	ConnectionRestoredRunnable(final ConnectionCallback connection) {
		this.connection = connection;
	}

	
	@Override
	public final void run() {
		// Backs out only while the fragment is still added.
		if (connection.fragment.isAdded()) {
			connection.fragment.activity.onBackPressed();
		}
		
	}

}
