/*
 * Runs the logout once the user confirms. The dialog closes, the profile is saved and marked
 * unmodified, an indeterminate progress dialog that cannot be cancelled is shown, and a
 * ClearAccountTask for the owner view starts on a new thread.
 */
package com.evernote.hello.ui.mosaic;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.evernote.hello.R;
import com.evernote.sdk.SettingsStore;

final class LogoutConfirmListener implements android.content.DialogInterface.OnClickListener
{
    final LogoutClickListener parent;

    LogoutConfirmListener(LogoutClickListener parentClick)
    {
        parent = parentClick;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // The save comes before the modified flag is cleared, so the cleared flag matches the
        // stored profile.
        parent.owner.saveProfile();
        SettingsStore.setOwnerProfileModified(parent.owner.activity, false);
        ProgressDialog progress = new ProgressDialog(parent.owner.activity);
        progress.setMessage(parent.owner.activity.getString(R.string.logout_progress));
        progress.setIndeterminate(true);
        // Because the dialog cannot be cancelled, the user cannot dismiss it while the task runs.
        progress.setCancelable(false);
        progress.show();
        Thread t = new Thread(new ClearAccountTask(parent.owner, (byte) 0));
        t.start();
    }
}
