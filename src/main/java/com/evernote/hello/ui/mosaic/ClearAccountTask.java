/*
 * Clears the signed-in account on a worker thread once the owning ProfileScreenView stops
 * refreshing. run polls owner.refreshing once a second, wipes SettingsStore, and posts a null
 * result with code -1 to every contact source connector that is enabled and loaded. It then
 * revokes the long session, reauthenticates, and clears and closes AccountStore. Control ends in
 * owner.scheduleRefresh, either directly or through RemoveAccountCallback after the system account
 * is removed.
 */
package com.evernote.hello.ui.mosaic;

import android.util.Log;

import com.evernote.client.dao2.AccountStore;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.rawcontact.ContactLinkUtils;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.SettingsStore;

final class ClearAccountTask implements Runnable
{
    final ProfileScreenView owner;

    private ClearAccountTask(ProfileScreenView profileScreenView)
    {
        this.owner = profileScreenView;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ClearAccountTask(ProfileScreenView profileScreenView, byte marker)
    {
        this(profileScreenView);
    }

    @Override
    public final void run() {
        // Wait until the running profile update has finished
        while (owner.refreshing) {
            try {
                android.util.Log.e(ProfileScreenView.TAG, "waiting...");
                // An interrupt only logs a warning, and the loop keeps polling until refreshing
                // turns false.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                android.util.Log.w(ProfileScreenView.TAG, "Error waiting for finished profile update");
            }
        }
        SettingsStore.clearAll();
        for (ContactSource contactSource : ContactSource.values()) {
            if (contactSource.isEnabled() && contactSource.getConnector() != null && contactSource.getConnector().isLoaded()) {
                contactSource.getConnector().postResult(null, -1);
            }
        }
        EncounterService.revokeLongSession();
        // Captured here, before clearDefault and close run below, and handed to the account
        // removal step and its callback.
        final String name = AccountStore.getInstance().getCurrentAccount().getLoginInfo().getUsername();
        try
        {
            // If reauthentication throws, the account is still cleared and closed. If clearing
            // throws, closing is skipped, but the task still goes on.
            try
            {
                EncounterService.reauthenticate();
            }
            finally
            {
                AccountStore.getInstance().clearDefault();
                AccountStore.getInstance().close();
            }
        }
        catch (Exception e)
        {
            Log.e(ProfileScreenView.TAG, "Cannot clear default account info.", e);
        }
        if (SettingsStore.getUseHelloAccount()) {
            ContactLinkUtils.removeHelloAccount(PeopleApp.getAppContext(), name, new RemoveAccountCallback(this, name));
        } else {
            owner.scheduleRefresh();
        }
    }

}
