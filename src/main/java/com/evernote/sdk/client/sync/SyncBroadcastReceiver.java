/*
 * Turns sync-progress broadcast actions into status text on an optional SyncStatusView, filling
 * string-resource format patterns with the intent's extras. Progress actions set the text and show
 * the view, while the finish and failure actions set their text and then hide it. An intent whose
 * action matches none of the branches changes nothing.
 */
package com.evernote.sdk.client.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.hello.R;
import com.evernote.hello.ui.widgets.SyncStatusView;

/**
 * This broadcast receiver receives intents fired from the sync engine to tell the user
 * about sync activity. It updates the status view when one has been set.
 */
public class SyncBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Calling setStatusView with null switches updates off again.
	 */
	private SyncStatusView statusView;
	
	public final void setStatusView(SyncStatusView statusView) {
		this.statusView = statusView;
	}
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (statusView == null) {
			// no status view to update
			return;
		}
		
		String action = intent.getAction();
		if (action.equals("com.evernote.hello.action.ACTION_SYNC_SESSION_STARTING")) {
			statusView.setText(ctx.getString(R.string.sync_status_connecting));
			statusView.showView();
		} else if (action.equals("com.evernote.hello.action.ACTION_CONTENT_DOWNLOAD_STARTING")) {
			// If the extra is missing, getStringExtra returns null, and that null is what gets
			// passed to String.format.
			String content = intent.getStringExtra("content_name");
			String text = String.format(ctx.getString(R.string.sync_status_content_download_start), content);
			statusView.setText(text);
			statusView.showView();
		} else if (action.endsWith("com.evernote.hello.action.ACTION_SYNC_DOWNLOADED_PERCENTAGE")) {
			// Falls back to 0 when the intent has no percentage extra.
			int percent = intent.getIntExtra("percentage", 0);
			String text = String.format(ctx.getString(R.string.sync_status_sync_download_percentage), percent);
			statusView.setText(text);
			statusView.showView();
		} else if (action.equals("com.evernote.hello.action.ACTION_CONTENT_DOWNLOAD_END")) {
			String content = intent.getStringExtra("content_name");
			String text = String.format(ctx.getString(R.string.sync_status_content_download_end), content);
			statusView.setText(text);
			statusView.showView();
		} else if (action.equals("com.evernote.hello.action.ACTION_CONTENT_UPLOAD_STARTING")) {
			String content = intent.getStringExtra("content_name");
			String text = String.format(ctx.getString(R.string.sync_status_content_upload_start), content);
			statusView.setText(text);
			statusView.showView();
		} else if (action.equals("com.evernote.hello.action.ACTION_CONTENT_UPLOAD_END")) {
			String content = intent.getStringExtra("content_name");
			String text = String.format(ctx.getString(R.string.sync_status_content_upload_end), content);
			statusView.setText(text);
			statusView.showView();
		} else if (action.equals("com.evernote.hello.action.ACTION_SYNC_FINISHED")) {
			statusView.setText(ctx.getString(R.string.sync_status_finished));
			statusView.hideView();
		} else if (action.equals("com.evernote.hello.action.ACTION_SYNC_FAILED")) {
			// Only the fixed resource text is shown; the failed_message extra that
			// SyncStatusNotifier attaches is not read.
			String reason = ctx.getString(R.string.sync_status_failed);
			statusView.setText(reason);
			statusView.hideView();
		}
	}
}
