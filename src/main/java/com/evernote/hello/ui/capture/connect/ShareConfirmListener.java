/*
 * Handles the share button: records consent with SettingsStore, then joins through the bar's
 * listener with the bar's current participant pin.
 */
package com.evernote.hello.ui.capture.connect;

import android.content.DialogInterface;
import android.view.View;

import com.evernote.sdk.SettingsStore;

final class ShareConfirmListener implements DialogInterface.OnClickListener {
    final JoinClickListener owner;
    final View view;
    
    ShareConfirmListener(JoinClickListener callback, View view) {
        owner = callback;
        this.view = view;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Consent is saved before joining, so later join taps go straight to the listener without
        // the dialog.
        SettingsStore.setProfileAllowShare(true);
        owner.owner.joinListener.onClick(owner.owner.participant);
    }
}
