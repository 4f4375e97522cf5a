/*
 * Click handler that opens Hello Connect from the capture menu, asking first for permission to
 * share the profile unless it is already granted.
 */
package com.evernote.hello.ui.capture;

import android.app.AlertDialog;
import android.view.View;

import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.R;
import com.evernote.sdk.SettingsStore;

final class ShareProfileClickListener implements View.OnClickListener {
	final CaptureMenuFragment fragment;
	
	ShareProfileClickListener(final CaptureMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		
        // When isEvernoteChina() is true or sharing is already allowed, Connect opens directly;
        // otherwise only the dialog's positive button stores the permission and opens it, and
        // negative or cancel do nothing.
        if(BootstrapHelper.isEvernoteChina() 
        		|| SettingsStore.getProfileAllowShare()) {
            fragment.showHelloConnect();
        } else {
            (new AlertDialog.Builder(fragment.activity))
                    .setTitle(R.string.confirm_share_profile_title)
                    .setMessage(R.string.confirm_share_profile)
                    .setNegativeButton(R.string.not_now, new ShareDialogNegativeListener(this))
                    .setPositiveButton(R.string.share, new ShareDialogConfirmListener(this))
                    .setOnCancelListener(new ShareDialogCancelListener(this))
                    .create().show();
        }
	}
	
}
