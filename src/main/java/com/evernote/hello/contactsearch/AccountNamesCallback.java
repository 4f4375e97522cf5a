package com.evernote.hello.contactsearch;

import java.util.Set;

/**
 * Called off the main thread; the set is never null, possibly empty.
 */
public abstract interface AccountNamesCallback {
	/**
	 * Receives the names of the device accounts that are e-mail addresses.
	 * 
	 * @param accountNames
	 *            set of e-mail account names found on the device
	 */
	public abstract void onAccountNames(Set accountNames);
}
