package com.evernote.hello.ui.capture;

import android.view.View;
import android.widget.AdapterView;

final class OpenContactItemListener implements AdapterView.OnItemClickListener {
   final AddFromAddressBookFragment fragment;

   OpenContactItemListener(AddFromAddressBookFragment owner) {
      this.fragment = owner;
   }

   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      // Find the specific person who was tapped on
      ContactSearchItem chosen = (ContactSearchItem) this.fragment.contactAdapter.getContactAt(position);
      CaptureRelatedEncounterFragment to;

      // setContact is bracketed by beginPrefill and endPrefill; keep any further prefill calls
      // inside that pair.
      to = new CaptureRelatedEncounterFragment();
      to.beginPrefill();
      to.setContact(chosen.getContact());
      to.endPrefill();

      // When k() returns null, the new fragment is built but never shown.
      if (this.fragment.k() != null) {
         android.support.v4.app.y transaction = this.fragment.k().a();
         transaction.b(to, CaptureRelatedEncounterFragment.class.getSimpleName());
         transaction.a((String) null);
         transaction.a();
      }
   }
}
