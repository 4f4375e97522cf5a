/*
 * Click handler that forwards the tap to the hosting activity's onBackPressed, so it acts like the
 * back key.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final HelloConnectMainFragment fragment;
	
	BackClickListener(final HelloConnectMainFragment fragment) {
		this.fragment = fragment;
	}

	
	@Override
	public final void onClick(View v) {
		fragment.activity.onBackPressed();	
	}
	
}
