/*
 * Locks the fragment's PIN input when the editor reports its Done action.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evernote.hello.PeopleApp;

final class EditorActionListener implements TextView.OnEditorActionListener {
	final HelloConnectMainFragment fragment;
	
	
	EditorActionListener(final HelloConnectMainFragment fragment) {
		this.fragment = fragment;
	}

	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // On large screens actionId 0, EditorInfo.IME_ACTION_UNSPECIFIED, also counts.
        if (actionId == EditorInfo.IME_ACTION_DONE || (PeopleApp.isLargeScreen() && actionId == 0)) {
      	  fragment.lockPinInput();
        }

        // Returning false leaves the action unconsumed, so the text view's default handling still
        // runs.
        return false;
	}
}
