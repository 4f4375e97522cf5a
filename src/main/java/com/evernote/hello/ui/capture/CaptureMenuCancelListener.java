/*
 * Click handler that closes the capture menu fragment by popping the top entry from its fragment
 * manager's back stack.
 */
package com.evernote.hello.ui.capture;

import android.view.View;

final class CaptureMenuCancelListener implements View.OnClickListener {
	final CaptureMenuFragment fragment;
	
	CaptureMenuCancelListener(final CaptureMenuFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View view) {
		fragment.getFragmentManager().popBackStack();
	}
}
