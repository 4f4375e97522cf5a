/*
 * Click handler that asks for confirmation before an encounter is deleted. It builds an alert
 * dialog on the fragment's activity whose Delete button goes to DeleteEncounterConfirmListener and
 * whose Cancel button goes to DeleteCancelListener.
 */
package com.evernote.hello.ui.encounter;

import android.app.AlertDialog;
import android.view.View;

import com.evernote.hello.R;

final class DeleteEncounterClickListener implements View.OnClickListener {
    final EncounterFragment fragment;
    DeleteEncounterClickListener(EncounterFragment ef) {
        fragment = ef;
    }

    @Override
    public final void onClick(View view) {
        new AlertDialog.Builder(fragment.activity)
                .setTitle(R.string.delete_encounter_title)
                .setMessage(R.string.delete_contact_text)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.delete, new DeleteEncounterConfirmListener(this))
                .setNegativeButton(R.string.cancel, new DeleteCancelListener(this))
                .create()
                .show();
    }
}
