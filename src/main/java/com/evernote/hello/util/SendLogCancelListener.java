package com.evernote.hello.util;

import android.content.DialogInterface;

/**
 * Cancels the send-log task when its dialog is cancelled.
 */
final class SendLogCancelListener implements DialogInterface.OnCancelListener {

	final SendLogTask sendLogTask;
	
	SendLogCancelListener(SendLogTask task) {
		this.sendLogTask = task;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Invoked for every cancel of the dialog, and forwards to the task given at construction.
		sendLogTask.cancellSendLogTask();
	}

}
