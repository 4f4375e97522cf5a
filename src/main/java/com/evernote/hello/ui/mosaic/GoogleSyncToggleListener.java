/*
 * Click handler for the Google account sync check. Turning sync on when no account name is
 * selected but at least one supported account exists opens the account picker instead. Every other
 * case applies the new state directly, and turning sync on also removes Hello accounts and shows
 * the second sync dialog message.
 */
package com.evernote.hello.ui.mosaic;

import android.accounts.Account;
import android.text.TextUtils;
import android.view.View;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.rawcontact.ContactLinkUtils;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.AppUtils;

final class GoogleSyncToggleListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    GoogleSyncToggleListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        boolean selectedState;

        // The state the click asks for is the opposite of the current check.
        selectedState = !owner.googleAccountUseCheck.isChecked();

        Account[] accounts = AppUtils.getSupportedAccounts();
        Account selected_account = ProfileScreenView.findSelectedAccount(accounts);

        // Example: the check is off, two accounts are supported and none is selected, so the
        // picker opens with both flags true and the check is left as it is here.
        if (selectedState &&
                (
                    selected_account == null ||
                    TextUtils.isEmpty(selected_account.name)
                ) &&
                accounts != null && accounts.length > 0)
        {
            owner.showAccountPicker(owner.activity, true, true);
        }
        else
        {
            // With no supported accounts, sync can still be switched on here without any account
            // being selected.
            owner.googleAccountUseCheck.setChecked(selectedState);
            SettingsStore.setSyncToGoogleAccount(selectedState);
            if (selectedState)
            {
                ContactLinkUtils.removeAllHelloAccounts(PeopleApp.getAppContext());
                SettingsStore.setUseHelloAccount(false);
                owner.showSyncDialogMessage(
                        owner.activity.getString(R.string.settings_google_accounts_sync_dialog_label2));
            }
        }
    }
}
