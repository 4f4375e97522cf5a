/*
 * Click handler for one attachment row. It captures the adapter and the row position, and on click
 * it passes the listener a fresh copy of the item list, that position, and the encounter id of the
 * first item, or -1 when the list is empty.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;

import com.evernote.hello.contact.NoteRef;

import java.util.ArrayList;

final class AttachmentClickListener implements android.view.View.OnClickListener {
   final AttachmentAdapter adapter;
   final int position;

   AttachmentClickListener(AttachmentAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      long beamShareGuid = -1L;
      if(this.adapter.items != null && this.adapter.items.size() > 0) {
         NoteRef note = (NoteRef)this.adapter.items.get(0);
         beamShareGuid = note.getEncounterId();
      }

      this.adapter.listener.onAttachmentSelected(new ArrayList(this.adapter.items), this.position, beamShareGuid);
   }
}
