/*
 * Watches the PIN field after each edit: four characters submit the PIN, fewer leave Connect, and
 * more do nothing.
 */
package com.evernote.hello.ui.capture.connect;

import android.text.Editable;
import android.text.TextWatcher;

import com.evernote.sdk.util.AppUtils;

final class PinTextWatcher implements TextWatcher {
	final HelloConnectMainFragment fragment;
	
	public PinTextWatcher(HelloConnectMainFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}


	@Override
	public final void afterTextChanged(Editable s) {
		// At four characters the PIN is passed on, the keyboard is hidden, and the PIN is
		// registered unless the fragment already has one; input is locked 200 ms later on the
		// members list's handler.
		if (s.length() == 4) {
			fragment.onPinReceived(new ConnectPin(s.toString()), true);
			AppUtils.hideKeyboard(fragment.activity, fragment.codeEdit);
            if (!fragment.hasPin()) {
                fragment.registerPin(s.toString());
            }
            fragment.membersList.postDelayed(new PinDelayedRunnable(this), 200L);
		} else if (s.length() < 4) {
			fragment.leaveConnect();
		}
	}
	
}
