/*
 * Cancels the dialog on a button click; the which argument is ignored, so every button acts the
 * same.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    final EncounterFragment fragment;

	DialogDismissListener(EncounterFragment encounterFragment)
	{
		fragment = encounterFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
