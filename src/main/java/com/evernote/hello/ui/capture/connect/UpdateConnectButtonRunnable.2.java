package com.evernote.hello.ui.capture.connect;

final class UpdateConnectButtonRunnable implements Runnable {
	final HelloConnectMainFragment fragment;

	UpdateConnectButtonRunnable(final HelloConnectMainFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		// Wraps updateConnectButton so it can be posted as a Runnable.
		fragment.updateConnectButton();
	}
}
