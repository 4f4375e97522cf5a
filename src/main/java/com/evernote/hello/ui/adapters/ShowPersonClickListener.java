/*
 * Click handler that passes the PeopleAdapter's list to onMultipleSelected. getPeople returns the
 * adapter's own list, so the receiver sees later changes to it.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;

final class ShowPersonClickListener implements View.OnClickListener {
   final EncounterAdapter owner;
   final PeopleAdapter adapter;

   ShowPersonClickListener(EncounterAdapter owner, PeopleAdapter adapter) {
      this.owner = owner;
      this.adapter = adapter;
   }

   public final void onClick(View view) {
      this.owner.callbacks.onMultipleSelected(this.adapter.getPeople());
   }
}
