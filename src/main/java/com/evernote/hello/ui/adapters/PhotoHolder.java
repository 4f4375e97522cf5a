/*
 * Holds a PeopleAdapter row's ImageView, the EncounterListener attached to it, and the owning
 * adapter.
 */
package com.evernote.hello.ui.adapters;

import android.widget.ImageView;

import com.evernote.sdk.encounter.EncounterListener;

public final class PhotoHolder {
    public PhotoHolder(PeopleAdapter peopleadapter) {
        outer = peopleadapter;
    }

    public ImageView image;
    public EncounterListener callback;
    final PeopleAdapter outer;
}
