/*
 * Asks for logout confirmation with a dialog showing the logout title and warning. Yes goes to
 * LogoutConfirmListener and No goes to CancelDialogListener, and both receive this listener as
 * their parent.
 */
package com.evernote.hello.ui.mosaic;

import android.app.AlertDialog;
import android.view.View;

import com.evernote.hello.R;

final class LogoutClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    LogoutClickListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity)
                .setTitle(R.string.logout)
                .setMessage(R.string.logout_warning)
                .setPositiveButton(R.string.yes, new LogoutConfirmListener(this))
                .setNegativeButton(R.string.no, new CancelDialogListener(this));
        builder.create().show();
    }
}
