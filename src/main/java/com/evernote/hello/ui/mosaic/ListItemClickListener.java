package com.evernote.hello.ui.mosaic;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.hello.ui.capture.BusinessCardFragment;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.sdk.ui.helper.NoteListItem;

final class ListItemClickListener implements AdapterView.OnItemClickListener {

    final MosaicPresenter fragment;

    ListItemClickListener(final MosaicPresenter fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id) {
        // The position indexes the list view itself, header rows included. The item must be a
        // NoteListItem: any other type fails the cast, and null fails at isBusinessCard().
        NoteListItem item = (NoteListItem) fragment.listView.getItemAtPosition(position);

        // Business cards open a BusinessCardFragment and every other note opens an
        // EncounterFragment. Both are keyed by note id, added with no container, and put on the
        // back stack so Back returns to the list.
        if (item.isBusinessCard()) {
            BusinessCardFragment bizzCard = new BusinessCardFragment();
            bizzCard.setNoteId(item.getNoteId());

            android.support.v4.app.FragmentTransaction transaction = fragment.fragmentManager.beginTransaction();
            transaction.add(bizzCard, BusinessCardFragment.class.getSimpleName());
            transaction.addToBackStack((String) null);
            transaction.commit();
        } else {
            EncounterFragment encounter = new EncounterFragment();
            encounter.setNoteId(item.getNoteId());

            android.support.v4.app.FragmentTransaction transaction = fragment.fragmentManager.beginTransaction();
            transaction.add(encounter, EncounterFragment.class.getSimpleName());
            transaction.addToBackStack((String) null);
            transaction.commit();
        }
    }
}
