/*
 * Background job that reads every device account through the loader's AccountManager. It keeps
 * only names that match the platform e-mail pattern and hands the resulting set to the callback on
 * the worker thread.
 */
package com.evernote.hello.contactsearch;

import android.accounts.Account;
import android.util.Patterns;


import java.util.HashSet;
import java.util.Set;

final class AccountNameTask implements Runnable {
	final AccountNameLoader owner;
	final AccountNamesCallback callback;

	AccountNameTask(AccountNameLoader loader,
			AccountNamesCallback callback) {
		this.owner = loader;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// A HashSet drops duplicate names; if getAccounts returns null or nothing matches, the
		// callback still receives an empty set.
		Set accountNames = new HashSet();
		Account[] accounts = owner.accountManager.getAccounts();
		if (accounts != null) {
			for (int i = 0; i < accounts.length; i++) {
				Account account = accounts[i];
				String name = account.name;
				if (Patterns.EMAIL_ADDRESS.matcher(name).matches()) {
					accountNames.add(name);
				}
			}
		}
		callback.onAccountNames(accountNames);
	}

}
