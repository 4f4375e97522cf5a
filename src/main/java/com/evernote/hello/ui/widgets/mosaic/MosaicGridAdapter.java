/*
 * Feeds a list of NoteListItem objects to an AdapterView: count and items come straight from the
 * held list, each row's id is the item's note id, and each row is a plain TextView with the item's
 * title, reusing the recycled view when it is already a TextView.
 */
package com.evernote.hello.ui.widgets.mosaic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.sdk.ui.helper.NoteListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The people list of the grid mode: one row per NoteListItem, showing its title.
 */
public class MosaicGridAdapter extends BaseAdapter {
    private final Context context;
    private List items = new ArrayList();

    public MosaicGridAdapter(Context context) {
        this.context = context;
    }

    public final void setItems(List items) {
        // The list is held, not copied, and must not be null; setItems does not call
        // notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every element must be a NoteListItem, or this cast fails.
        return ((NoteListItem) items.get(position)).getNoteId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setText(((NoteListItem) items.get(position)).getTitle());
        return row;
    }
}
