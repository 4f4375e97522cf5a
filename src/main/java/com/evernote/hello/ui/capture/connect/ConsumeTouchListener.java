/*
 * Touch listener that returns true for every event, so the view it is attached to swallows all
 * touches.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
	final HelloConnectMainFragment fragment;
	
	ConsumeTouchListener(final HelloConnectMainFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
