/*
 * Routes broadcasts to the SyncManager singleton. Airplane-mode and boot events restart background
 * syncs, and the background-sync action hands over the whole intent. The retry action passes only
 * the intent's extras to onRetryAlarm, and any other action is ignored.
 */
package com.evernote.client.sync.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class SyncManagerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context content, Intent intent) {
        final String action = intent == null ? null : intent.getAction();
        // A null intent, a missing action or a connectivity change ends here with nothing done.
        if(action == null || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }

        if(action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            SyncManager.getInstance().startBackgroundSyncs();
            return;
        }

        if(action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            SyncManager.getInstance().startBackgroundSyncs();
            return;
        }

        if(action.equals("com.evernote.Food.BACKGROUND_SYNC")) {
            SyncManager.getInstance().handleBackgroundSyncIntent(intent);
            return;
        }

        if(action.equals("com.evernote.Food.RETRY_SYNC")) {
            SyncManager.getInstance().onRetryAlarm(intent.getExtras());
            return;
        }
    }
}
