package com.evernote.sdk.client.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evernote.api.type.ErrorCode;
import com.evernote.api.type.SyncChunk;
import com.evernote.api.type.UserException;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.engine.SyncReporter;
import com.evernote.market.AuthNotifications;
import com.evernote.ui.AuthenticationActivity;
import com.evernote.ui.PasswordExpiredActivity;

/**
 * Class that handles notifications for sync status. It is designed to show
 * some indication of sync activity in the UI layer.
 *
 */
public final class SyncStatusNotifier extends SyncReporter {

	private boolean largeSync = false;
	/**
	 * -1 means no chunk received this session; chunkReceived replaces it with the first count
	 * instead of adding, so 5 updates read 5, not 4.
	 */
	private int updateCount = -1;
	private int deleteCount = -1;
	private float downloadedCount = 0;
	/**
	 * True only between the start and end of a "Note" content download; percentage broadcasts are
	 * sent only then.
	 */
	private boolean downloadingNote = false;
	protected LoginInfo session;
	/**
	 * Set only by attachActivity; activities are started only when true, while notifications and
	 * broadcasts need just a context.
	 */
	private boolean activityAttached = false;
	
	/**
	 * The last error reported during the current session.
	 */
	private Throwable lastError;
	
	/**
	 * Context used for broadcasts; an attached activity is also used to start UI.
	 */
	private Context context;
	
	public SyncStatusNotifier(Context context) {
		this.context = context;
	}
	
	/**
	 * The activity also becomes the context for every later broadcast.
	 */
	public final void attachActivity(Activity activity) {
		this.context = activity;
		this.activityAttached = true;
	}
	
	@Override
	public final void syncStarted(LoginInfo session) {
		super.syncStarted(session);
		
		this.session = session;
		
		// Cleared so an error from an earlier session is not pushed through at this session's
		// finish.
		lastError = null;
		
		// starting a new session, make sure these are reset
		updateCount = -1;
		deleteCount = -1;
		largeSync = false;
		Intent intent = new Intent("com.evernote.hello.action.ACTION_SYNC_SESSION_STARTING");
		context.sendBroadcast(intent);
	}
	
	@Override
	public final void syncFinished(LoginInfo session) {
		super.syncFinished(session);
		
		// if there is a pending error, push it through
		if (lastError != null) {
			// The failure broadcast goes out before ACTION_SYNC_FINISHED below; the error was
			// already handled when it was reported.
			sendSyncFailedBroadcast(lastError);
		} else {
			endSession(session, null);
		}
		
		Intent intent = new Intent("com.evernote.hello.action.ACTION_SYNC_FINISHED");
		// With no chunk received both counts are still -1, giving false.
		boolean changesExist = (updateCount > 0 || deleteCount > 0 ) ? true : false;
		intent.putExtra("changes_exist", changesExist);
		context.sendBroadcast(intent);
	}
	
	@Override
	public final void reportError(LoginInfo session, Throwable error) {
		super.reportError(session, error);
		// handleSyncError stores the error in lastError, so syncFinished later reports this
		// session as failed.
		endSession(session, error);
	}
	
	@Override
	public final void syncFailed(LoginInfo session, Throwable error) {
		super.syncFailed(session, error);
		endSession(session, error);
		sendSyncFailedBroadcast(error);
		// Already broadcast here, so syncFinished does not send it again.
		lastError = null;
	}
	
	private void sendSyncFailedBroadcast(Throwable error) {
		Intent intent  = new Intent("com.evernote.hello.action.ACTION_SYNC_FAILED");
		// Falls back from the localized message to the plain one, then to fixed text, so the extra
		// is never null; error itself must be non-null.
		String msg = error.getLocalizedMessage();
		if (msg == null) {
			msg = error.getMessage();
		}
		if (msg == null) { // localizedMsg and getMessage -- are null
			msg = "Unknown reason";
		}
		intent.putExtra("failed_message", msg);
		context.sendBroadcast(intent);
	}
	
	@Override
	public final void contentDownloadStarted(String type) {
		super.contentDownloadStarted(type);
		// Only "Note" downloads drive the percentage; type must be non-null.
		if (type.equals("Note")) {
			downloadingNote = true;
			this.downloadedCount = 0;
		}
		Intent intent = new Intent("com.evernote.hello.action.ACTION_CONTENT_DOWNLOAD_STARTING");
		intent.putExtra("content_name", type);
		context.sendBroadcast(intent);
	}

	@Override
	public final void contentDownloadFinished(String type) {
		super.contentDownloadFinished(type);
		if (type.equals("Note")) {
			downloadingNote = false;
		}
		Intent intent = new Intent("com.evernote.hello.action.ACTION_CONTENT_DOWNLOAD_END");
		intent.putExtra("content_name", type);
		context.sendBroadcast(intent);
	}
	
	@Override
	public final void uploadStarted(String type) {
		super.uploadStarted(type);
		Intent intent = new Intent("com.evernote.hello.action.ACTION_CONTENT_UPLOAD_STARTING");
		intent.putExtra("content_name", type);
		context.sendBroadcast(intent);
	}

	@Override
	public final void uploadFinished(String type) {
		super.uploadFinished(type);
		Intent intent = new Intent("com.evernote.hello.action.ACTION_CONTENT_UPLOAD_END");
		intent.putExtra("content_name", type);
		context.sendBroadcast(intent);
	}

	@Override
	public final void entityTypeStarted(String type) {
		super.entityTypeStarted(type);
	}

	@Override
	public final void entityTypeFinished(String info) {
		super.entityTypeFinished(info);
	}
	
	@Override
	public final void entityUpdated(String info) {
		super.entityUpdated(info);
	}
	
	@Override
	public final void chunkReceived(SyncChunk sclient_dw) {
		super.chunkReceived(sclient_dw);
		
		if (updateCount == -1) {
			updateCount = sclient_dw.getNotesSize();
		} else {
			updateCount += sclient_dw.getNotesSize();
		}
		if (deleteCount == -1) {
			deleteCount = sclient_dw.getExpungedNotesSize();
		} else {
			deleteCount += sclient_dw.getExpungedNotesSize();
		}
		// Counts add up across chunks; once true, largeSync stays true until the next
		// syncStarted.
		if (updateCount >= 20) {
			// if there are at least 20 notes needing syncing, we consider it large
			largeSync = true;
		}
	}
	
	@Override
	public final void downloadFinished(String info, Throwable t) {
		super.downloadFinished(info, t);
		if (t != null) {
			Log.i("ClientSdkWorker", "endContentDownload called with guid " + info + " Throwable is " + t);
		}
		Log.i("ClientSdkWorker", "downloaded: " + (downloadedCount + 1));
		
		if (downloadingNote) {
			downloadedCount++;
			// Example: 7 of 20 gives 35. More downloads than updates, or an updateCount of 0
			// (float Infinity), are capped at 100.
			int downloadedPercentage = (int) (downloadedCount / (float)updateCount * 100);
			if (downloadedPercentage > 100) { 
				downloadedPercentage = 100;
			}
		
			Intent intent = new Intent("com.evernote.hello.action.ACTION_SYNC_DOWNLOADED_PERCENTAGE");
			intent.putExtra("percentage", downloadedPercentage);
			context.sendBroadcast(intent);
		}
		
		// if it's a large sync, tell the UI layer we've just synced a chunk (10 notes) of content
		if (largeSync && (downloadedCount != 0)) {
			float difference = (float)updateCount - downloadedCount;
			if (difference > 10) {
				// downloadedCount holds whole numbers, so the float remainder is exact.
				if ((downloadedCount % 10) == 0) {
					Log.i("ClientSdkWorker", "send part downloaded: " + downloadedCount + " of " + updateCount);

					Intent intent = new Intent("com.evernote.hello.action.ACTION_SYNC_PART_DOWNLOADED");
					context.sendBroadcast(intent);
				}
			}
		}
	}
	
	private void endSession(LoginInfo session, Throwable t) {
		// reporting the error to the user
		notifyError(session, t);
		// Cleared after reporting, so this.session is null until the next syncStarted.
		this.session = null;
	}
	
	/**
	 * It is possible that we may have lost the activity context, in which case the UI 
	 * for reporting the error will be skipped.
	 */
	private void notifyError(LoginInfo session, Throwable t) {
		handleSyncError(t, session);
	}
	
	/**
	 * Handle certain errors differently
	 */
	private void handleSyncError(Throwable station, LoginInfo session) {
		// record the error
		this.lastError = station;

		// Any error is recorded above, but only UserException errors lead to notifications or activities;
		// QUOTA_REACHED shows nothing.
		if (station instanceof UserException) {
			final UserException exception = (UserException) station;
			ErrorCode errorCode = exception.getErrorCode();
			if (errorCode == ErrorCode.QUOTA_REACHED) {
				return;

			} else if (errorCode == ErrorCode.INVALID_AUTH) {
				showAuthentication(session);
			} else if (errorCode == ErrorCode.AUTH_EXPIRED) {
				if ("password".equals(exception.getParameter())) {
					// Reached only when the parameter is "password", so reportAuthenticationExpired always
					// takes its password branch from here.
					reportAuthenticationExpired(session, exception.getParameter());
				} else if ("authenticationToken".equals(exception.getParameter())) {
					showAuthentication(session);
				}
			} else if (errorCode == ErrorCode.PERMISSION_DENIED) {
				if ("authenticationToken".equals(exception.getParameter())) {
					showAuthentication(session);
				}
			} else if (errorCode == ErrorCode.DATA_REQUIRED) {
				// This check ignores case; the other parameter checks match exactly.
				if ("password".equalsIgnoreCase(exception.getParameter())) {
					showAuthentication(session);
				}
			}
		}
	}
  
	public final void showAuthentication(LoginInfo session) {
		// The notification is posted even without an attached activity.
		AuthNotifications.showAuthErrorNotification(this.context, session);
		if ((context != null) && (activityAttached)) {
			final Intent launchAppMaxIntent = new Intent(this.context, AuthenticationActivity.class);
			AccountInfo info = AccountStore.getInstance().getCurrentAccount();
			// Host and username extras are added only when a current account with login info
			// exists.
			if ((info != null) && (info.getLoginInfo() != null)) {
				launchAppMaxIntent.putExtra("EXTRA_LOGIN_HOST", info.getLoginInfo().getServiceHost());
				launchAppMaxIntent.putExtra("EXTRA_LOGIN_USERNAME", info.getLoginInfo().getUsername());
			}
			this.context.startActivity(launchAppMaxIntent);
		} 
	}   
	
	private void reportAuthenticationExpired(LoginInfo session, String message) {
		if ((message != null) && (message.equals("password"))) {
			// password expired -- show password-expired activity
			AuthNotifications.showPasswordExpiredNotification(context, session);
			if ((context != null) && (activityAttached)) {
				final Intent passwordExpiredIntent = new Intent(this.context, PasswordExpiredActivity.class);
				AccountInfo info = AccountStore.getInstance().getCurrentAccount();
				if ((info != null) && (info.getLoginInfo() != null)) {
					passwordExpiredIntent.putExtra("EXTRA_LOGIN_HOST", info.getLoginInfo().getServiceHost());
					passwordExpiredIntent.putExtra("EXTRA_LOGIN_USERNAME", info.getLoginInfo().getUsername());
				}
				this.context.startActivity(passwordExpiredIntent);
			}
		} else {
			// auth token is un-available -- show auth-error activity
			AuthNotifications.showAuthErrorNotification(context, session);
			if ((context != null) && (activityAttached)) {
				final Intent launchAppMaxIntent = new Intent(this.context, AuthenticationActivity.class);
				AccountInfo info = AccountStore.getInstance().getCurrentAccount();
				if ((info != null) && (info.getLoginInfo() != null)) {
					launchAppMaxIntent.putExtra("EXTRA_LOGIN_HOST", info.getLoginInfo().getServiceHost());
					launchAppMaxIntent.putExtra("EXTRA_LOGIN_USERNAME", info.getLoginInfo().getUsername());
				}
				this.context.startActivity(launchAppMaxIntent);
			}
		}
	}
}
