/*
 * Filters notebooks by a substring of the name, ignoring case. performFiltering builds its result
 * from the adapter's full notebooks list, and android.widget.Filter normally runs it on a worker
 * thread. publishResults, which runs on the UI thread, copies the result into the adapter's
 * filteredNotebooks and triggers a refresh.
 */
package com.evernote.hello.ui.adapters;

import android.widget.Filter;

import com.evernote.client.dao2.ClientNotebook;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class NotebookFilter extends Filter {
   final NotebookAdapter adapter;

   private NotebookFilter(NotebookAdapter adapter) {
      this.adapter = adapter;
   }

   NotebookFilter(NotebookAdapter adapter, byte unused) {
      this(adapter);
   }

   @Override
   protected final Filter.FilterResults performFiltering(CharSequence constraint) {
      String filterText = constraint == null ? null : constraint.toString().toLowerCase();
      Filter.FilterResults result = new Filter.FilterResults();
      // A null or empty constraint returns the full list itself, not a copy; publishResults only
      // reads it, so the source is left unchanged.
      if(filterText != null && filterText.toString().length() > 0) {
         ArrayList notebooks = new ArrayList();
         Iterator nbit = this.adapter.notebooks.iterator();

         while(nbit.hasNext()) {
            ClientNotebook nb = (ClientNotebook)nbit.next();
            String name = nb.getName();
            // Notebooks without a name never match a non-empty filter.
            if(name != null && name.toLowerCase().contains(filterText)) {
               notebooks.add(nb);
            }
         }

         result.values = notebooks;
         result.count = notebooks.size();
      } else {
         result.values = this.adapter.notebooks;
         result.count = this.adapter.notebooks.size();
      }

      return result;
   }

   @Override
   protected final void publishResults(CharSequence constraint, Filter.FilterResults results) {
      this.adapter.filteredNotebooks.clear();
      Iterator nbit = ((List)results.values).iterator();

      while(nbit.hasNext()) {
         ClientNotebook nb = (ClientNotebook)nbit.next();
         this.adapter.filteredNotebooks.add(nb);
      }

      this.adapter.notifyDataSetChanged();
   }
}
