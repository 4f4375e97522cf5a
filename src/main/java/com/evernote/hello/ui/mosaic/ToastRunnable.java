/*
 * Shows the message as a long toast on the owner's activity, then refreshes the avatar path.
 */
package com.evernote.hello.ui.mosaic;

import android.widget.Toast;

final class ToastRunnable implements Runnable
{
    final ProfileScreenView owner;
    final String message;

    ToastRunnable(ProfileScreenView parent, String inputMessage)
    {
        owner = parent;
        message = inputMessage;
    }

    @Override
    public final void run()
    {
        Toast.makeText(owner.activity, message, Toast.LENGTH_LONG).show();
        owner.updateAvatarPath();
    }
}
