/*
 * Opens the note editor for the bound contact and passes the name captured when this listener was
 * built, not the contact's current name.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.contact.Contact;

final class NamedItemClickListener implements View.OnClickListener {
    final EncounterFragment fragment;
    final Contact item;
    final String name;

	NamedItemClickListener(EncounterFragment encounterFragment, Contact currentItem, String currentName)
    {
        this.fragment = encounterFragment;
        this.item = currentItem;
        this.name = currentName;
    }

    @Override
    public final void onClick(View v) {
        fragment.openNoteEditor(item.getContactId(), name);
    }
}
