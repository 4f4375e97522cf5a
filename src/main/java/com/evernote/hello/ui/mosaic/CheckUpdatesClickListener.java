package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.client.network.DeviceUtils;
import com.evernote.hello.R;

final class CheckUpdatesClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    CheckUpdatesClickListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        // The row stays disabled while a check runs, so repeated taps cannot start another.
        owner.checkForUpdateRow.setEnabled(false);
        owner.checkForUpdateText.setText(R.string.checking_for_updates);
        // When offline, the row shows the unreachable text and is enabled again for a retry; otherwise
        // the check runs on a new thread.
        if (DeviceUtils.isOffline(owner.activity))
        {
            owner.checkForUpdateText.setText(R.string.network_is_unreachable);
            owner.checkForUpdateRow.setEnabled(true);
        }
        else
        {
            (new Thread(owner.updateCheckTask)).start();
        }
    }
}
