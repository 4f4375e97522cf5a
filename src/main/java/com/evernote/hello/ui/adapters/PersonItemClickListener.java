/*
 * Grid item click handler that opens a person.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;
import android.widget.AdapterView;

final class PersonItemClickListener implements AdapterView.OnItemClickListener {
   final EncounterAdapter owner;
   final PeopleAdapter adapter;

   PersonItemClickListener(EncounterAdapter owner, PeopleAdapter adapter) {
      this.owner = owner;
      this.adapter = adapter;
   }

   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      // Uses the PeopleAdapter's getItemId for the position, which is the person's id, rather than
      // the id argument supplied by the AdapterView.
      this.owner.callbacks.onPersonOpened(this.adapter.getItemId(position));
   }
}
