/*
 * Click handler for a related-note row.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;

import com.evernote.hello.contact.Picture;

final class RelatedNoteClickListener implements View.OnClickListener {
    final RelatedNotesAdapter adapter;
    final int position;

    RelatedNoteClickListener(RelatedNotesAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public final void onClick(View view) {
        // Looks up the Picture at the bound position when the click happens and passes its file
        // name as the guid.
        this.adapter.listener.onNoteGuidSelected(((Picture)this.adapter.items.get(this.position)).getFileName());
    }
}
