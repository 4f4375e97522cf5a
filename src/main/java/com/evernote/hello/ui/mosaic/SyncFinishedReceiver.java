/*
 * Broadcast receiver for the sync-finished action. Unless the email list has changed, it applies
 * the notebook selection again. When the intent's changes_exist extra is true, it sets the owner's
 * sync state.
 */
package com.evernote.hello.ui.mosaic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class SyncFinishedReceiver extends BroadcastReceiver
{
    final ProfileScreenView owner;

    SyncFinishedReceiver(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("com.evernote.hello.action.ACTION_SYNC_FINISHED"))
        {
            if (!owner.emailsChanged)
            {
                owner.applyNotebookSelection();
            }

            // Did we sync anything new?
            boolean changesExist = false;
            // A missing extra counts as no changes, and the sync state is then left untouched.
            if (intent.hasExtra("changes_exist"))
            {
                Bundle extras = intent.getExtras();
                changesExist = extras.getBoolean("changes_exist");
            }
            if (changesExist)
            {
                owner.setSyncState(true);
            }
        }
    }
}
