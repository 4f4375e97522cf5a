/*
 * Handles a tap on the notification bar's join button: when a join listener is set, it joins at
 * once or first asks for profile-sharing consent.
 */
package com.evernote.hello.ui.capture.connect;

import android.app.AlertDialog;
import android.view.View;

import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.R;
import com.evernote.sdk.SettingsStore;

final class JoinClickListener implements View.OnClickListener {

    final NotificationBar owner;
    
    JoinClickListener(NotificationBar owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View view) {
        // Without a join listener the tap is ignored.
        if (owner.joinListener != null) {
            // The dialog appears only when the China check is false and sharing is not yet
            // allowed; the share button goes through ShareConfirmListener, while not-now or cancel
            // leave the join undone.
            if (!BootstrapHelper.isEvernoteChina() && !SettingsStore.getProfileAllowShare()) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.confirm_share_profile_title)
                        .setMessage(R.string.confirm_share_profile)
                        .setNegativeButton(R.string.not_now, new ShareCancelListener(this))
                        .setPositiveButton(R.string.share, new ShareConfirmListener(this, view))
                        .setOnCancelListener(new JoinCancelListener(this))
                        .create()
                        .show();
            } else {
                owner.joinListener.onClick(owner.participant);
            }
        }
    }
}
