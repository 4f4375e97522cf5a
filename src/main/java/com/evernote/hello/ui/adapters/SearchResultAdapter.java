/*
 * Adapter for search results with two row kinds chosen by SearchListItem.getType(). Type 0 person
 * rows underline the first match of the query in name and details; type 1 title rows are disabled.
 * It also acts as a BitmapCallback: onBitmapLoaded posts a SearchBitmapRunnable to a Handler, so
 * the image is set on the thread that built the adapter. setItems adopts the caller's list
 * directly and, like clear, does not refresh the view.
 */
package com.evernote.hello.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.hello.ui.capture.SearchListItem;
import com.evernote.hello.ui.capture.SearchPersonItem;
import com.evernote.hello.ui.capture.TextSearchItem;
import com.evernote.sdk.cache.BitmapCallback;
import com.evernote.sdk.cache.LoadRequest;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends ArrayAdapter implements BitmapCallback {
    public SearchResultAdapter(Context context) {
        super(context, R.layout.search_item, R.id.name);
        items = new ArrayList();
        inflater = LayoutInflater.from(context);
        // A Handler made with no Looper binds to the constructing thread's Looper, so the adapter
        // must be built on a Looper thread.
        handler = new Handler();
        underlineSpan = new UnderlineSpan();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    public final SearchListItem getItemAt(int position) {
        return (SearchListItem) items.get(position);
    }

    @Override
    public final int getItemViewType(int position) {
        return ((SearchListItem) items.get(position)).getType();
    }

    @Override
    public final int getViewTypeCount() {
        // Must match the two cases in getView so recycled rows keep their layout.
        return 2;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Title rows are not clickable.
        return getItemViewType(position) == 0;
    }

    private View bindItem(SearchPersonItem person, View view, ViewGroup parent) {
        SearchViewHolder holder;
        String name;
        String details;
        if (view == null) {
            view = inflater.inflate(R.layout.search_item, parent, false);
            holder = new SearchViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.details = (TextView) view.findViewById(R.id.details);
            view.setTag(holder);
        } else {
            holder = (SearchViewHolder) view.getTag();
        }
        name = person.getName();
        details = person.getDetails();
        if (name != null) {
            // Case-insensitive match on the lowercased text: name "Anna Lee" with query "lee"
            // underlines characters 5 to 8.
            int nameStart = name.toLowerCase().indexOf(query);
            if (nameStart != -1) {
                SpannableString underlined = new SpannableString(name);
                underlined.setSpan(underlineSpan, nameStart, query.length() + nameStart, 0);
                holder.name.setText(underlined);
            } else {
                holder.name.setText(name);
            }
        } else {
            holder.name.setText(null);
        }
        if (details != null) {
            int detailsStart = details.toLowerCase().indexOf(query);
            if (detailsStart != -1) {
                SpannableString underlined = new SpannableString(details);
                underlined.setSpan(underlineSpan, detailsStart, query.length() + detailsStart, 0);
                holder.details.setText(underlined);
            } else {
                holder.details.setText(details);
            }
        } else {
            holder.details.setText(null);
        }
        return view;
    }

    private View bindTitle(TextSearchItem titleItem, View view, ViewGroup parent) {
        SearchViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.search_title, parent, false);
            holder = new SearchViewHolder();
            holder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (SearchViewHolder) view.getTag();
        }
        holder.title.setText(titleItem.getText());
        return view;
    }

    @Override
    public final void onBitmapLoaded(LoadRequest request) {
        // The image is set later on the handler's thread, not inside this callback.
        handler.post(new SearchBitmapRunnable(this, request));
    }

    public final void setItems(List newItems) {
        // Returns early for the current list, because the clear below would empty it.
        if (newItems == items) {
            return;
        }
        // This empties the previous list object itself, which is the caller's list from the last
        // call since it was not copied; with null the emptied list stays in use.
        items.clear();
        if (newItems != null) {
            items = newItems;
        }
    }

    public final void setQuery(String text) {
        if (text != null) {
            query = text.toLowerCase();
        }
    }

    @Override
    public final void clear() {
        items.clear();
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        SearchListItem item = (SearchListItem) items.get(position);
        int type = item.getType();
        View itemView;
        switch (type) {
            // Any type other than 0 or 1 is rejected, naming the type.
            default:
                throw new IllegalArgumentException((new StringBuilder()).append("Unknown type of item. Type: ").append(type)
                        .toString());

            case 0:
                itemView = bindItem((SearchPersonItem) item, view, parent);
                break;

            case 1:
                itemView = bindTitle((TextSearchItem) item, view, parent);
                break;
        }
        return itemView;
    }

    private Handler handler;
    private final LayoutInflater inflater;
    private List items;
    private String query;
    private UnderlineSpan underlineSpan;

}
