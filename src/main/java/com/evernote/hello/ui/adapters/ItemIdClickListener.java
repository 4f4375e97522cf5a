/*
 * Click handler that reports the note id captured at bind time to onNoteSelected.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;

final class ItemIdClickListener implements View.OnClickListener {
    final EncounterAdapter owner;
    final long noteId;

    ItemIdClickListener(EncounterAdapter owner, long noteId) {
        this.owner = owner;
        this.noteId = noteId;
    }

    public final void onClick(View view) {
        this.owner.callbacks.onNoteSelected(this.noteId);
    }
}
