/*
 * Renders PickerItem events as rows that show the time, the title and a people count, reusing
 * inflated rows through EventViewHolder. It keeps its own event list instead of ArrayAdapter's
 * storage, so getCount, getView and getEvent all read that list.
 */
package com.evernote.hello.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.sdk.util.PickerItem;

import java.util.ArrayList;
import java.util.List;

public final class EventAdapter extends ArrayAdapter {
   private final LayoutInflater inflater;
   private List events = new ArrayList();

   public EventAdapter(Context context) {
      super(context, R.layout.contact_details_item, R.id.contact_details_item_type);
      this.inflater = LayoutInflater.from(context);
   }

   /**
    * Adopts the caller's list by reference. A null argument empties the current list in place,
    * which also empties a caller's list adopted earlier. Neither branch calls
    * notifyDataSetChanged.
    */
   public final void setEvents(List events) {
      if(events != null) {
         this.events = events;
      } else {
         this.events.clear();
      }

   }

   @Override
   public final View getView(int position, View view, ViewGroup parent) {
      EventViewHolder holder;
      // First use of this row: inflate it and cache its TextViews in a holder stored as the view
      // tag. Recycled rows read the holder back.
      if(view == null) {
         view = this.inflater.inflate(R.layout.event_item, parent, false);
         holder = new EventViewHolder();
         holder.dateView = (TextView)view.findViewById(R.id.event_item_date);
         holder.peopleView = (TextView)view.findViewById(R.id.event_item_people);
         holder.eventTitleView = (TextView)view.findViewById(R.id.event_item_title);
         view.setTag(holder);
      } else {
         holder = (EventViewHolder)view.getTag();
      }

      PickerItem e = (PickerItem)this.events.get(position);
      holder.dateView.setText(e.getDisplayTime());
      holder.eventTitleView.setText(e.getTitle());
      // The tag count picks the label: 1 gives "1 " plus the singular string, 3 gives "3 " plus
      // the plural string, and 0 clears the text.
      int n = e.getTags().size();
      if(n == 1) {
         holder.peopleView.setText(n + " " + this.getContext().getString(R.string.person));
      } else if(n > 1) {
         holder.peopleView.setText(n + " " + this.getContext().getString(R.string.people));
      } else {
         holder.peopleView.setText("");
      }

      return view;
   }

   @Override
   public final int getCount() {
      return this.events.size();
   }

   public final PickerItem getEvent(int position) {
      return (PickerItem)this.events.get(position);
   }
}
