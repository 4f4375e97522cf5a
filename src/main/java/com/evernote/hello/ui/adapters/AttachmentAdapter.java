/*
 * Backs a list of note attachment thumbnails. Each row is an ImageView of fixed height whose
 * bitmap the image loader fetches asynchronously, and tapping a row reports the whole item list
 * and the tapped position to a selection listener. Items are NoteRef objects kept newest-first,
 * and an item is skipped if one with the same local id is already present. The adapter keeps its
 * own observer set in place of the base class's, so notifyDataSetChanged reaches only observers
 * registered here. Loaded bitmaps come back through AttachmentImageListener, which posts
 * SetImageTask onto the handler created in the constructor, so the constructor must run on the
 * thread that should apply images.
 */
package com.evernote.hello.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evernote.hello.R;
import com.evernote.hello.contact.NoteRef;
import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.cache.LoadRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AttachmentAdapter extends BaseAdapter {
   private Context context;
   /**
    * Bound to the looper of the thread that built the adapter; image callbacks post onto it.
    */
   Handler handler;
   AttachmentSelectionListener listener;
   private ImageLoader imageLoader;
   /**
    * Raw list that AttachmentClickListener also reads directly; index 0 holds the most recently
    * added item.
    */
   List items = new ArrayList();
   /**
    * Takes the place of the base adapter's observer registry; as a HashSet it ignores a second
    * registration of the same observer.
    */
   private Set observers = new HashSet();
   private int itemHeight;

   public AttachmentAdapter(Context context, AttachmentSelectionListener listener, ImageLoader imageLoader) {
      this.context = context;
      this.handler = new Handler();
      // Row height in pixels, read from a dimension resource and truncated to int.
      this.itemHeight = (int)context.getResources().getDimension(R.dimen.attachement_item_height);
      this.listener = listener;
      this.imageLoader = imageLoader;
   }

   /**
    * Inserts at the front and notifies only when no item with the same local id is present, so
    * re-adding a known note changes nothing.
    */
   public final void addItem(NoteRef noteRef) {
      if(!this.containsItem(noteRef)) {
         this.items.add(0, noteRef);
         this.notifyDataSetChanged();
      }

   }

   /**
    * Linear scan that returns true at the first item whose local id matches, and false once the
    * iterator runs out, including on an empty list.
    */
   private boolean containsItem(NoteRef noteRef) {
      Iterator i = this.items.iterator();

      NoteRef item;
      do {
         if(!i.hasNext()) {
            return false;
         }

         item = (NoteRef)i.next();
      } while(item.getLocalId() != noteRef.getLocalId());

      return true;
   }

   /**
    * Uses List.remove, which matches by equals rather than by local id, and fires no observer
    * callback.
    */
   public final boolean removeItem(NoteRef noteRef) {
      return this.items.remove(noteRef);
   }

   @Override
   public final void registerDataSetObserver(DataSetObserver observer) {
      this.observers.add(observer);
   }

   @Override
   public final void unregisterDataSetObserver(DataSetObserver observer) {
      this.observers.remove(observer);
   }

   @Override
   public final void notifyDataSetChanged() {
      Iterator i = this.observers.iterator();

      while(i.hasNext()) {
         DataSetObserver observer = (DataSetObserver)i.next();
         observer.onChanged();
      }

   }

   @Override
   public final void notifyDataSetInvalidated() {
      Iterator i = this.observers.iterator();

      while(i.hasNext()) {
         DataSetObserver observer = (DataSetObserver)i.next();
         observer.onInvalidated();
      }

   }

   /**
    * Returns the live list, not a copy, so changes the caller makes alter what the adapter shows.
    */
   public final List getItems() {
      return this.items;
   }

   @Override
   public final int getCount() {
      return this.items.size();
   }

   /**
    * Rows are resolved from items by position in getView, not through getItem or getItemId.
    */
   @Override
   public final Object getItem(int position) {
      return null;
   }

   @Override
   public final long getItemId(int position) {
      return 0L;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      ImageView view;
      if(convertView == null) {
         view = new ImageView(this.context);
         view.setLayoutParams(new ViewGroup.LayoutParams(-1, this.itemHeight));
      } else {
         view = (ImageView)convertView;
      }

      // New listeners are attached on every bind, so a recycled view reports its current position
      // and not the one it was created for.
      AttachmentClickListener clickListener = new AttachmentClickListener(this, position);
      view.setOnClickListener(clickListener);
      AttachmentImageListener imageListener = new AttachmentImageListener(this);
      // Width and height of 0 are passed together with the target view; the loaded bitmap reaches
      // the view through imageListener.
      LoadRequest request = this.imageLoader.createRequest(((NoteRef)this.items.get(position)).getThumbnailPath(), 0, 0, view, imageListener);
      this.imageLoader.submit(request);
      return view;
   }

}
