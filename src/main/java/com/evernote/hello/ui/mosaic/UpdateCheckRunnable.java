package com.evernote.hello.ui.mosaic;

import com.evernote.common.util.AutoUpdateChecker;

/**
 * The settings page's "check for update": looks for a newer version on its own thread (an update
 * found shows its notification), then gives the row back on the UI thread.
 */
final class UpdateCheckRunnable implements Runnable
{
    final ProfileScreenView owner;

    UpdateCheckRunnable(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void run()
    {
        AutoUpdateChecker.checkAutoUpdate(owner.activity, 0);
        owner.activity.runOnUiThread(new UpdateStatusRunnable(this));
    }
}
