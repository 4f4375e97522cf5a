/*
 * Dialog button handler that dismisses the dialog and then asks the system to show the market
 * details page for the note app's package.
 */
package com.evernote.hello.ui.encounter;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the note app, which viewing a related note needs.
 */
final class InstallEvernoteListener implements DialogInterface.OnClickListener {

    final EncounterFragment fragment;

    InstallEvernoteListener(EncounterFragment encounterFragment) {
        fragment = encounterFragment;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        d.dismiss();
        // When no app handles the market url, the exception is swallowed, so the tap only closes
        // the dialog.
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evernote")));
        } catch (ActivityNotFoundException e) {
        }
    }
}
