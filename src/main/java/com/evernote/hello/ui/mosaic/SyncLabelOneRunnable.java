/*
 * Shows the first Google sync dialog message on the owner view. AccountSelectListener posts it to
 * the main handler after an account pick.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.hello.R;

final class SyncLabelOneRunnable implements Runnable
{
    final AccountSelectListener parent;

    SyncLabelOneRunnable(AccountSelectListener parent)
    {
        this.parent = parent;
    }

    @Override
    public final void run()
    {
        parent.owner.showSyncDialogMessage(
                parent.owner.activity.getString(R.string.settings_google_accounts_sync_dialog_label1));
    }
}
