/*
 * Empty handler for the share dialog's negative button: the dialog closes and the share setting
 * stays unchanged.
 */
package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

final class ShareDialogNegativeListener implements DialogInterface.OnClickListener {
	final ShareProfileClickListener owner;
	
	ShareDialogNegativeListener(final ShareProfileClickListener owner) {
		this.owner = owner;
	}
	

	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
