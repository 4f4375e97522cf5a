/*
 * Callback contract that the adapter's row listeners use to pass user actions up to the hosting
 * screen, carrying ids, reply text, lists or views captured when the row was bound.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;

import com.evernote.hello.contact.Contact;
import com.evernote.hello.ui.widgets.PeopleGridView;

import java.util.List;

public interface ActionListener {
    void onNoteSelected(long noteId);

    void onPairToggled(long firstId, long secondId, boolean positive);

    void onReplySent(long contactId, String text);

    void onPlaceSelected(long noteId, double latitude, double longitude, String place, String address);

    void onViewActionSelected(View view, Contact note, String text);

    void onPeopleSectionShown(View section, PeopleGridView grid);

    void onItemsSelected(List items);

    void onPersonOpened(long personId);

    void onMultipleSelected(List people);

    /**
     * ItemExpandClickListener asks this before changing a row; only a true return makes it switch
     * the row's visible views.
     */
    boolean isItemExpanded(long noteId);
}
