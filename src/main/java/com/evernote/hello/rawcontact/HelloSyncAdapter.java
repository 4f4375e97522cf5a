package com.evernote.hello.rawcontact;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

final class HelloSyncAdapter extends AbstractThreadedSyncAdapter {
	private Context context;

	public HelloSyncAdapter(Context context) {
		/* The second parameter indicates if automatic initialization should be invoked. In this case it is.
		 * If it were false, we would need to call setIsSyncable (android.accounts.Account, String, int) for each account. */
		super(context, true);
		this.context = context;
	}

	/**
	 * Only the account is passed on and syncResult is left untouched, so each sync ends with no
	 * errors or stats recorded.
	 */
	@Override
	public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		ContactsSyncAdapterService.performSync(account);
	}
}
