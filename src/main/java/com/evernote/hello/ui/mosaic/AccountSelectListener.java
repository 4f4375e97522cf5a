/*
 * Handles a pick from the account list dialog. The chosen index selects matching entries from the
 * names and values arrays, which become the owner view's selected account, are written to
 * SettingsStore and are shown in the account name label. The two constructor flags decide whether
 * the sync check is turned on and whether a sync message is posted to the owner's main handler
 * afterwards.
 */
package com.evernote.hello.ui.mosaic;

import android.content.DialogInterface;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.rawcontact.ContactLinkUtils;
import com.evernote.sdk.SettingsStore;

final class AccountSelectListener implements android.content.DialogInterface.OnClickListener
{
    final ProfileScreenView owner;
    /**
     * Display names and account types are parallel arrays indexed by the dialog's which argument,
     * so both must cover every row shown in the list.
     */
    final String[] names;
    final String[] values;
    final boolean syncEnabled;
    final boolean refreshContacts;

    AccountSelectListener(ProfileScreenView outer,
                                                        String[] inputNames,
                                                        String[] inputValues, boolean setSync, boolean restoreContacts)
    {
        owner = outer;
        names = inputNames;
        values = inputValues;
        syncEnabled = setSync;
        refreshContacts = restoreContacts;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Runs before the new account is stored, and the use-Hello-account setting is switched off
        // whichever account is picked.
        ContactLinkUtils.removeAllHelloAccounts(PeopleApp.getAppContext());
        SettingsStore.setUseHelloAccount(false);
        owner.selectedAccountName = names[which];
        owner.selectedAccountType = values[which];
        SettingsStore.setSyncToGoogleAccountName(owner.selectedAccountName);
        SettingsStore.setSyncToAccountType(owner.selectedAccountType);
        owner.googleAccountName.setText(owner.selectedAccountName);
        if (syncEnabled)
        {
            owner.googleAccountUseCheck.setChecked(true);
            SettingsStore.setSyncToGoogleAccount(true);
        }

        if (refreshContacts)
        {
            // Posted to the handler rather than run here, so the message shows after this handler
            // returns and the dialog below is dismissed.
            owner.handlerMain.post(new SyncLabelOneRunnable(this));
        }
        dialog.dismiss();
    }
}
