/*
 * Reports that no update was found. Unless the profile view is unregistered, the update row shows
 * the no-updates text and is enabled again.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.hello.R;

final class UpdateStatusRunnable implements Runnable
{
    /**
     * The profile view is reached through the update check task's own owner field.
     */
    final UpdateCheckRunnable owner;

    UpdateStatusRunnable(UpdateCheckRunnable parent)
    {
        owner = parent;
    }

    @Override
    public final void run()
    {
        if (!owner.owner.unregistered)
        {
            owner.owner.checkForUpdateText.setText(R.string.no_updates);
            owner.owner.checkForUpdateRow.setEnabled(true);
        }
    }
}
