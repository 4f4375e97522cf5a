/*
 * Cancels the dialog when its button is clicked, which also runs any cancel listener set on it.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final EncounterFragment fragment;

	DialogCancelListener(EncounterFragment encounterFragment)
	{
		this.fragment = encounterFragment;
	}


	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
