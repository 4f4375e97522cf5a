/*
 * Dialog button handler created by a JSItemClickListener; any button it is attached to opens the
 * system location settings from that listener's activity.
 */
package com.evernote.hello;

import android.content.DialogInterface;

import com.evernote.sdk.util.AppUtils;

final class ConfirmDialogClickListener implements
		DialogInterface.OnClickListener {

	final JSItemClickListener owner;

	ConfirmDialogClickListener(JSItemClickListener jsItemClickListener) {
		owner = jsItemClickListener;
	}

	public final void onClick(DialogInterface dialog, int which) {
		AppUtils.openLocationSettings(owner.activity);
	}
}
