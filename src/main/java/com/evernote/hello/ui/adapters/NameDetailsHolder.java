/*
 * Holds the name and details views of a PeopleAdapter row along with that adapter.
 */
package com.evernote.hello.ui.adapters;

import android.widget.TextView;

public final class NameDetailsHolder {
    public NameDetailsHolder(PeopleAdapter peopleadapter) {
        outer = peopleadapter;
    }

    public TextView name;
    public TextView details;
    final PeopleAdapter outer;
}
