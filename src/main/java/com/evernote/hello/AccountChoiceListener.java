/*
 * Records the account picked in a choice dialog on PeopleActivity by reading the clicked index
 * from two parallel arrays of account names and types.
 */
package com.evernote.hello;

import android.content.DialogInterface;

final class AccountChoiceListener implements DialogInterface.OnClickListener {

	final PeopleActivity activity;
	final String[] options;
	final String[] values;

	AccountChoiceListener(PeopleActivity peopleactivity, String[] as, String[] as1) {
		activity = peopleactivity;
		options = as;
		values = as1;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The same index reads both arrays, so options and values must have equal length and
		// matching order.
		activity.selectedAccountName = options[which];
		activity.selectedAccountType = values[which];
	}
}
