package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

/**
 * Stores the account the user chose in a dialog list into the fragment's accountName and
 * accountType fields.
 */
final class ChoiceListener implements DialogInterface.OnClickListener {
    final EncounterFragment fragment;
	final String [] labels;
	final String [] values;
	ChoiceListener(EncounterFragment encounterFragment, String[] accountLabels, String[] accountNames)
	{
		this.fragment = encounterFragment;
		this.labels = accountLabels;
		this.values = accountNames;

	}
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		this.fragment.accountName = labels[i];
		this.fragment.accountType = values[i];
	}
}
