/*
 * Click handler that dismisses the capture menu by popping the latest back stack entry of the
 * fragment's manager.
 */
package com.evernote.hello.ui.capture;

import android.view.View;

final class CaptureMenuDismissListener implements View.OnClickListener {
	final CaptureMenuFragment fragment;
	
	CaptureMenuDismissListener(final CaptureMenuFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View view) {
		fragment.getFragmentManager().popBackStack();
	}
}
