/*
 * Does nothing on cancel, so cancelling the share-profile dialog leaves the share setting
 * unchanged and does not open Connect.
 */
package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

final class ShareDialogCancelListener implements DialogInterface.OnCancelListener {
	final ShareProfileClickListener owner;
	
	ShareDialogCancelListener(final ShareProfileClickListener owner) {
		this.owner = owner;
	}


	@Override
	public final void onCancel(DialogInterface dialog) {}
	
}
