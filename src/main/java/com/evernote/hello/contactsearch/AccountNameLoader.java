/*
 * Gets the device AccountManager once from the given Context. Each loadAccountNames call then
 * starts a new plain thread that runs an AccountNameTask, so the callback is invoked on that
 * thread.
 */
package com.evernote.hello.contactsearch;

import android.accounts.AccountManager;
import android.content.Context;

public class AccountNameLoader {
	private static final String TAG = AccountNameLoader.class.getSimpleName();
	AccountManager accountManager;
	
	public AccountNameLoader(Context context){
		this.accountManager = ((AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE));
	}
	
	public final void loadAccountNames(AccountNamesCallback callback){
		new Thread(new AccountNameTask(this, callback)).start();
	}
}
