package com.evernote.hello.ui.mosaic;

import android.content.DialogInterface;

import com.evernote.hello.R;

/**
 * On confirmation of the sync dialog, shows a progress dialog from the owner fragment and asks the
 * tracker for an address book sync with code 709, the code MosaicHandler handles by dismissing
 * accountDialog.
 */
final class SyncDialogClickListener implements DialogInterface.OnClickListener
{
    final MosaicHandler handler;
    final ProfileScreenView owner;

    SyncDialogClickListener(MosaicHandler mosaicHandler, ProfileScreenView profileScreenView)
    {
        this.handler = mosaicHandler;
        this.owner = profileScreenView;
    }

    @Override
    public final void onClick(DialogInterface _dialog, int which) {
        // Stored in owner.accountDialog so that the 709 case can dismiss it.
        owner.accountDialog = owner.ownerFragment.createDialog(13, owner.activity.getString(R.string.settings_google_accounts_sync_dialog_progress));
        owner.accountDialog.show();
        owner.tracker.requestAddressBookSync(709);
    }

}
