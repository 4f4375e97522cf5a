/*
 * Click handler that starts a SendLogTask for the owner's activity, executed with an empty
 * argument array.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.hello.util.SendLogTask;

final class SendLogClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    SendLogClickListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        (new SendLogTask(owner.activity)).execute(new Void[0]);
    }
}
