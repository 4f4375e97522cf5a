/*
 * Restarts the presenter's loading in response to sync broadcasts. A downloaded part triggers
 * startLoading(true) only before the first sync has finished. A finished sync marks the first sync
 * done and calls startLoading(false), except when a first sync had already finished and the
 * changes_exist extra is absent or false. Any other action is ignored.
 */
package com.evernote.hello.ui.mosaic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.sdk.SettingsStore;

final class SyncReceiver extends BroadcastReceiver
{
    final MosaicPresenter owner;

    SyncReceiver(MosaicPresenter owner2)
    {
        this.owner = owner2;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean isFirstSyncFinished = SettingsStore.isFirstSyncFinished();
        if (action.equals("com.evernote.hello.action.ACTION_SYNC_PART_DOWNLOADED"))
        {
            if (!isFirstSyncFinished)
            {
                owner.startLoading(true);
                return;
            }
        }
        else if (action.equals("com.evernote.hello.action.ACTION_SYNC_FINISHED"))
        {
            boolean fullSync;
            if (intent.hasExtra("changes_exist")) {
                fullSync = intent.getExtras().getBoolean("changes_exist");
            } else {
                fullSync = false;
            }
            if (!fullSync && isFirstSyncFinished) {
                return;
            }
            SettingsStore.markFirstSyncFinished();
            owner.startLoading(false);
        }
    }
}
