package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

/**
 * Closes the dialog first, then saves the note and leaves the editor.
 */
final class EditNoteDismissListener implements DialogInterface.OnClickListener {
    final EditNoteFragment fragment;
    EditNoteDismissListener(EditNoteFragment f) {
        fragment = f;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        fragment.saveNote();
        fragment.getFragmentManager().popBackStack();
    }
}
