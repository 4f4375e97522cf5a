/*
 * Handles a click by checking whether the stored sync account is among the supported accounts. If
 * it is, the open encounter is synced to the address book under that account name; otherwise the
 * fragment asks the user where to save contacts.
 */
package com.evernote.hello.ui.encounter;

import android.accounts.Account;
import android.text.TextUtils;
import android.view.View;

import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.AppUtils;

final class AccountCheckClickListener implements View.OnClickListener {
    final EncounterFragment fragment;
	AccountCheckClickListener(EncounterFragment encounterFragment)
	{
		fragment = encounterFragment;
	}

	@Override
	public final void onClick(View v)
	{
		Account[] googleAccounts = AppUtils.getSupportedAccounts();
		String googleAccountName = SettingsStore.getSyncToGoogleAccountName();
		String googleAccountType = SettingsStore.getSyncToAccountType();
		// Stays false when the account list is null or the stored name or type is empty, so those
		// cases fall through to the dialog.
		boolean accountPresent = false;
		if (googleAccounts != null && !TextUtils.isEmpty(googleAccountName) && !TextUtils.isEmpty(googleAccountType)) {
			for (Account acct : googleAccounts) {
				// Both name and type must match, ignoring case; a match on name alone does not
				// count.
				if (googleAccountName.equalsIgnoreCase(acct.name) && googleAccountType.equalsIgnoreCase(acct.type)) {
					accountPresent = true;
					break;
				}
			}
		}

		if (accountPresent) {
			fragment.syncer.syncToAddressBook(302, fragment.encounterId, SettingsStore.getSyncToGoogleAccountName(), false, true);
		} else fragment.showSaveToContactsDialog(fragment.activity);
	}
}
