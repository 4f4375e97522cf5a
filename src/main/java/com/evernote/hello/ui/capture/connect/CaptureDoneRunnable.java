package com.evernote.hello.ui.capture.connect;

final class CaptureDoneRunnable implements Runnable {
	final HelloConnectMainFragment fragment;

	CaptureDoneRunnable(HelloConnectMainFragment parent) {
	    fragment = parent;
	}

	@Override
	public final void run() {
	    // No member is left, so the connect button goes away with the last checked row.
	    fragment.updateDebugInfo();
	    fragment.updateConnectButton();
	}
}
