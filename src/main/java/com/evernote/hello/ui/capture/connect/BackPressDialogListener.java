/*
 * Dialog button listener that ignores which button was pressed and calls the hosting activity's
 * onBackPressed.
 */
package com.evernote.hello.ui.capture.connect;

import android.content.DialogInterface;

final class BackPressDialogListener implements DialogInterface.OnClickListener {
	final HelloConnectMainFragment fragment;
	
	BackPressDialogListener(final HelloConnectMainFragment fragment) {
		this.fragment = fragment;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
	      fragment.activity.onBackPressed();
	}
}
