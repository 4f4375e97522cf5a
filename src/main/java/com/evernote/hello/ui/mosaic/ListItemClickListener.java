package com.evernote.hello.ui.mosaic;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.hello.R;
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
        // NoteListItem: any other type fails the cast, and null fails at getExpanded(), which marks
        // a business card.
        NoteListItem item = (NoteListItem) fragment.listView.getItemAtPosition(position);

        // Business cards open a BusinessCardFragment and every other note opens an
        // EncounterFragment. Both are keyed by note id, added to the fragment container, and put on the
        // back stack so Back returns to the list.
        if (item.getExpanded()) {
            BusinessCardFragment bizzCard = new BusinessCardFragment();
            bizzCard.setEncounterId(item.getNoteId());

            android.support.v4.app.FragmentTransaction transaction = fragment.fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, bizzCard, BusinessCardFragment.class.getSimpleName());
            transaction.addToBackStack((String) null);
            transaction.commit();
        } else {
            EncounterFragment encounter = new EncounterFragment();
            encounter.setEncounterId(item.getNoteId());

            android.support.v4.app.FragmentTransaction transaction = fragment.fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, encounter, EncounterFragment.class.getSimpleName());
            transaction.addToBackStack((String) null);
            transaction.commit();
        }
    }
}
