/*
 * Runnable that refreshes the bootstrap info of each account the owning AccountStore holds, using
 * the store's shared appContext.
 */
package com.evernote.client.dao2;

import java.util.ArrayList;
import java.util.List;

final class ListenerNotifier implements Runnable {
	final AccountStore owner;
	
	// Constructor
	ListenerNotifier(AccountStore owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// The values are copied into a list first, so the loop walks a snapshot rather than the
		// live map while the updates run.
		List<AccountInfo> infos = new ArrayList<>(owner.accounts.values());
		for (AccountInfo info : infos) {
			BootstrapHelper.updateBootstrapInfo(AccountStore.appContext, info);
		}
	}
}
