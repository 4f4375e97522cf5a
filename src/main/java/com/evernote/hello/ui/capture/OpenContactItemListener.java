/*
 * When a row of the address-book list is tapped, builds a CaptureRelatedEncounterFragment for that
 * row's contact id and marks it as coming from the address book. The new fragment replaces the
 * list in fragment_container and is added to the back stack, so Back returns to the list.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.R;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

final class OpenContactItemListener implements AdapterView.OnItemClickListener {
   final AddFromAddressBookFragment fragment;

   OpenContactItemListener(AddFromAddressBookFragment owner) {
      this.fragment = owner;
   }

   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      // Find the specific person who was tapped on
      ContactSearchItem chosen = (ContactSearchItem) this.fragment.contactAdapter.getItemAt(position);
      CaptureRelatedEncounterFragment to;

      to = new CaptureRelatedEncounterFragment();
      to.setContactId(chosen.getId());
      to.setFromAddressBook();

      // When getFragmentManager() returns null, the new fragment is built but never shown.
      if (this.fragment.getFragmentManager() != null) {
         FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction();
         // The class's simple name is used as the tag, so the fragment can be found by tag later.
         transaction.replace(R.id.fragment_container, to, CaptureRelatedEncounterFragment.class.getSimpleName());
         transaction.addToBackStack(null);
         transaction.commit();
      }
   }
}
