/*
 * Locks PIN input when the submit action fires, the same step that Done and a complete
 * four-character PIN trigger.
 */
package com.evernote.hello.ui.capture.connect;

import com.evernote.hello.ui.widgets.ActionListener;

final class SubmitCallbackListener
		implements ActionListener {
	final HelloConnectMainFragment fragment;
	
	SubmitCallbackListener(final HelloConnectMainFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
    public void onActionPerformed() {
		fragment.lockPinInput();
    }
}
