/*
 * Adapter for a list of related notes backed by Picture entries. It keeps its own set of
 * DataSetObserver objects in place of BaseAdapter's, so registration and notification go only
 * through the overridden methods here. Each row shows a thumbnail decoded from the picture bytes,
 * a title, and a line with a formatted date and a hash, with a separator under every row but the
 * last. Clicks go to the NoteSelectionListener through RelatedNoteClickListener.
 */
package com.evernote.hello.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.hello.contact.Picture;
import com.evernote.sdk.util.FontCache;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class RelatedNotesAdapter extends BaseAdapter {
    /**
     * Read directly by RelatedNoteClickListener, since getItem returns null.
     */
    List items = new ArrayList();
    private Context context;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    final NoteSelectionListener listener;
    /**
     * A HashSet, so each observer is registered once and is notified in no fixed order.
     */
    private Set observers = new HashSet();

    public RelatedNotesAdapter(Context context, NoteSelectionListener noteSelectionListener) {
        this.context = context;
        this.listener = noteSelectionListener;
        this.primaryTypeface = FontCache.getRobotoRegular(context);
        this.secondaryTypeface = FontCache.getRobotoBold(context);
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the argument do not
     * affect the adapter. Observers are notified after the copy.
     */
    public final void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        this.observers.add(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        this.observers.remove(observer);
    }

    /**
     * Overridden so notifications reach the observers in this set. Observers registered with
     * BaseAdapter's own mechanism are not used.
     */
    public final void notifyDataSetChanged() {
        Iterator i = observers.iterator();

        while(i.hasNext()) {
            ((DataSetObserver)i.next()).onChanged();
        }

    }

    public final void notifyDataSetInvalidated() {
        Iterator i = observers.iterator();

        while(i.hasNext()) {
            ((DataSetObserver)i.next()).onInvalidated();
        }

    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        RelatedNoteViewHolder holder = null;
        LayoutInflater inflater;
        View baseView = null;
        if(convertView == null) {
            inflater = LayoutInflater.from(this.context);
            baseView = inflater.inflate(R.layout.related_note_item, parent, false);
            holder = new RelatedNoteViewHolder();
            holder.thumbnail = (ImageView)baseView.findViewById(R.id.note_thumbnail);
            holder.title = (TextView)baseView.findViewById(R.id.note_title);
            holder.content = (TextView)baseView.findViewById(R.id.note_content);
            holder.separator = baseView.findViewById(R.id.separator);
            holder.title.setTypeface(this.primaryTypeface);
            holder.content.setTypeface(this.primaryTypeface);
            baseView.setTag(holder);
        } else {
            baseView = convertView;
            holder = (RelatedNoteViewHolder)convertView.getTag();
        }

        Picture note = (Picture)this.items.get(position);
        if(note.hasData()) {
            byte[] thumbnailData = note.getData();
            // The bytes are decoded again on every bind, on the calling thread.
            Bitmap bitmap = BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length);
            holder.thumbnail.setImageBitmap(bitmap);
        } else {
            // Clears any bitmap left from the previous use of a recycled view.
            holder.thumbnail.setImageBitmap(null);
        }

        holder.title.setText(note.getMimeType());
        // The formatted date and the hash go into two separately colored spans, separated by two
        // non-breaking spaces.
        Spanned content = Html.fromHtml("<font color=#6FB536>" + StringUtils.formatDate(this.context, note.getSize()) + "</font>&nbsp;&nbsp<font color=#808080>" + note.getHash() + "</font>");
        holder.content.setText(content);
        // A new listener is set on every bind because a recycled view may now stand for a
        // different position.
        baseView.setOnClickListener(new RelatedNoteClickListener(this, position));
        // Shows the separator on every row except the last. For example, with 3 items, positions 0
        // and 1 show it and position 2 hides it.
        if(position + 1 < this.getCount()) {
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        return baseView;
    }
}
