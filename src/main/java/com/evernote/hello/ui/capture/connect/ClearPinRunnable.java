/*
 * Runs after the pin container has faded in. When there is no pin it brings up the keyboard on the
 * code field, and in every case it hides the listen layout.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class ClearPinRunnable implements Runnable {
	final ConnectStateRunnable owner;

	ClearPinRunnable(ConnectStateRunnable parent) {
	    owner = parent;
	}

	@Override
	public final void run() {
		if (owner.pin == null) {
			AppUtils.showKeyboardDelayed(owner.fragment.activity, owner.fragment.codeEdit);
		}
		owner.fragment.listenLayout.setVisibility(View.GONE);
	}
}
