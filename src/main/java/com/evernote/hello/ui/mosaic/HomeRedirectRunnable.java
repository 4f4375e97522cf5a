/*
 * Restarts the app: a start of PeopleActivity is scheduled 1000 ms ahead, then AppUtils.killApp is
 * called.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.hello.PeopleActivity;
import com.evernote.sdk.util.AppUtils;

final class HomeRedirectRunnable implements Runnable
{
    final ProfileScreenView owner;

    HomeRedirectRunnable(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void run()
    {
        // The restart is scheduled before killApp.
        AppUtils.scheduleRestart(PeopleActivity.class, 1000L);
        AppUtils.killApp();
    }
}
