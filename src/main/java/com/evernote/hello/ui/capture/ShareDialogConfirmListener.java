package com.evernote.hello.ui.capture;

import android.content.DialogInterface;

import com.evernote.sdk.SettingsStore;

final class ShareDialogConfirmListener implements DialogInterface.OnClickListener {
	final ShareProfileClickListener owner;
	
	ShareDialogConfirmListener(final ShareProfileClickListener owner) {
		this.owner = owner;
	}

    /**
     * This confirms that the user wishes to share their profile contact, so we enable the setting
     * and launch Connect.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Stored before opening Connect so that later taps skip the confirmation dialog.
        SettingsStore.setProfileAllowShare(true);
        owner.fragment.showHelloConnect();
    }

}
