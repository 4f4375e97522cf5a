package com.evernote.hello.ui.capture.connect;

final class ConnectionRestoredRunnable implements Runnable {
	final ConnectionCallback connection;
	
	ConnectionRestoredRunnable(final ConnectionCallback connection) {
		this.connection = connection;
	}

	
	@Override
	public final void run() {
		// Backs out only when fragment.o() returns true.
		if (connection.fragment.o()) {
			connection.fragment.activity.onBackPressed();
		}
		
	}

}
