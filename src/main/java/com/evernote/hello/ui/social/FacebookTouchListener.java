/*
 * Gives a view focus when it is pressed or released, then returns false so the view still
 * processes the touch itself.
 */
package com.evernote.hello.ui.social;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener to let views work with it
 */
final class FacebookTouchListener implements View.OnTouchListener {

	final FacebookConnectFragment fragment;

	FacebookTouchListener(FacebookConnectFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			// Focus is only requested when the view does not already hold it.
			if (!view.hasFocus()) {
				view.requestFocus();
			}
			break;
		}
		return false;
	}

}
