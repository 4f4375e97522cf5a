/*
 * Shows a notebook picker with type-to-filter. Rows render from filteredNotebooks, a working copy
 * of the full notebooks list, and NotebookFilter rebuilds that copy from the full list on each
 * filter pass. The matched part of each name is underlined using filterText, which setFilterText
 * must update separately from the Filter. The notebook whose guid equals selectedId shows a check
 * mark, and row views are recycled through NotebookViewHolder.
 */
package com.evernote.hello.ui.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evernote.client.dao2.ClientNotebook;
import com.evernote.hello.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NotebookAdapter extends ArrayAdapter {
   private final LayoutInflater inflater;
   /**
    * Rows currently shown; NotebookFilter.publishResults clears and refills this list.
    */
   List filteredNotebooks;
   /**
    * Full source list that the filter reads; nothing in this adapter modifies it.
    */
   List notebooks;
   private String filterText;
   /**
    * A single span object shared by the underline of every row.
    */
   private UnderlineSpan underlineSpan;
   private String selectedId;

   /**
    * Returns the filtered notebook at the position, consistent with getCount.
    */
   @Override
   public final Object getItem(int position) {
      return this.getNotebook(position);
   }

   public NotebookAdapter(Context context, List notebooks, String selectedId) {
      super(context, R.layout.search_item, R.id.name);
      this.inflater = LayoutInflater.from(context);
      this.notebooks = notebooks;
      // Copied element by element so filtering can clear and refill this list without touching the
      // caller's list. A null source leaves it empty.
      this.filteredNotebooks = new ArrayList();
      if(this.notebooks != null) {
         Iterator i = this.notebooks.iterator();

         while(i.hasNext()) {
            ClientNotebook notebook = (ClientNotebook)i.next();
            this.filteredNotebooks.add(notebook);
         }
      }

      this.underlineSpan = new UnderlineSpan();
      this.selectedId = selectedId;
   }

   @Override
   public final int getCount() {
      return this.filteredNotebooks == null?0:this.filteredNotebooks.size();
   }

   public final ClientNotebook getNotebook(int position) {
      return this.filteredNotebooks == null?null:(ClientNotebook)this.filteredNotebooks.get(position);
   }

   public final void setFilterText(String text) {
      // Stored lowercase so getView can compare it with the lowercased name; null keeps the
      // previous text.
      if(text != null) {
         this.filterText = text.toLowerCase();
      }

   }

   /**
    * The position indexes the filtered list, so it must refer to the rows as currently shown; no
    * refresh is triggered.
    */
   public final void selectNotebook(int position) {
      ClientNotebook notebook = (ClientNotebook)this.filteredNotebooks.get(position);
      this.selectedId = notebook.getGuid();
   }

   @Override
   public final View getView(int position, View view, ViewGroup parent) {
      NotebookViewHolder holder;
      if(view == null) {
         view = this.inflater.inflate(R.layout.notebook_item, parent, false);
         holder = new NotebookViewHolder(this);
         holder.nameView = (TextView)view.findViewById(R.id.name);
         holder.titleView = view.findViewById(R.id.title);
         holder.dividerView = view.findViewById(R.id.title_divider);
         holder.checkView = view.findViewById(R.id.check);
         view.setTag(holder);
      } else {
         holder = (NotebookViewHolder)view.getTag();
      }

      ClientNotebook notebook = (ClientNotebook)this.filteredNotebooks.get(position);
      String name = notebook.getName();
      if(!TextUtils.isEmpty(name)) {
         // The match ignores case: with filter "wo" and name "Work", filterStart is 0 and
         // characters 0 to 2 are underlined. An empty filter or no match shows the plain name.
         int filterStart = -1;
         if(!TextUtils.isEmpty(this.filterText)) {
            filterStart = name.toLowerCase().indexOf(this.filterText);
         }

         if(filterStart != -1) {
            SpannableString spannableName = new SpannableString(name);
            spannableName.setSpan(this.underlineSpan, filterStart, filterStart + this.filterText.length(), 0);
            holder.nameView.setText(spannableName);
         } else {
            holder.nameView.setText(name);
         }
      } else {
         holder.nameView.setText("");
      }

      if(this.selectedId != null && this.selectedId.equals(notebook.getGuid())) {
         // 0 and 8 are View.VISIBLE and View.GONE.
         holder.checkView.setVisibility(0);
      } else {
         holder.checkView.setVisibility(8);
      }

      // Only the first row shows the section title and divider.
      if(position == 0) {
         holder.titleView.setVisibility(0);
         holder.dividerView.setVisibility(0);
      } else {
         holder.titleView.setVisibility(8);
         holder.dividerView.setVisibility(8);
      }

      return view;
   }

   @Override
   public final Filter getFilter() {
      // A new filter for each call; the byte argument only selects the package-visible
      // constructor.
      return new NotebookFilter(this, (byte)0);
   }
}
