/*
 * Runs after the listen layout fades out, and sets it to GONE so it stops taking layout space.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.View;

final class HideSpinnerRunnable implements Runnable {
	final ConnectStateRunnable owner;

	HideSpinnerRunnable(ConnectStateRunnable parent) {
	    owner = parent;
	}

	@Override
	public final void run() {
	    owner.fragment.listenLayout.setVisibility(View.GONE);
	}
}
