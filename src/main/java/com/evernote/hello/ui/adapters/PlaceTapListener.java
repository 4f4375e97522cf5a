/*
 * Click handler that reports the note id and coordinates captured at bind time, together with the
 * place name and address read from the Contact at click time, to onPlaceSelected.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;

import com.evernote.hello.contact.Contact;

final class PlaceTapListener implements View.OnClickListener {
    final EncounterAdapter owner;
    final long noteId;
    final double latitude;
    final double longitude;
    final Contact place;

    PlaceTapListener(EncounterAdapter owner, long noteId, double latitude, double longitude, Contact place) {
        this.owner = owner;
        this.noteId = noteId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.place = place;
    }

    public final void onClick(View view) {
        this.owner.callbacks.onPlaceSelected(this.noteId, this.latitude, this.longitude, this.place.getPlace(), this.place.getAddress());
    }
}
