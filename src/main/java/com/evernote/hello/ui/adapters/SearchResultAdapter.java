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

/**
 * Search list with two row types: type 0 person rows, type 1 title rows. Rows are kept in its own
 * list, not in ArrayAdapter's storage.
 */
public final class SearchResultAdapter extends ArrayAdapter implements BitmapCallback {
    public SearchResultAdapter(Context context) {
        super(context, R.layout.search_item, R.id.name);
        items = new ArrayList();
        inflater = LayoutInflater.from(context);
        handler = new Handler();
        underlineSpan = new UnderlineSpan();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return getItemAt(i);
    }

    public final SearchListItem getItemAt(int i) {
        return (SearchListItem) items.get(i);
    }

    @Override
    public final int getItemViewType(int i) {
        return ((SearchListItem) items.get(i)).getType();
    }

    @Override
    public final int getViewTypeCount() {
        // Must match the distinct getType() values, 0 and 1, or a recycled view could be passed to
        // the wrong binder.
        return 2;
    }

    @Override
    public final boolean isEnabled(int i) {
        // Only person rows can be clicked; title rows are disabled.
        return getItemViewType(i) == 0;
    }

    private View bindItem(SearchPersonItem searchpersonitem, View view, ViewGroup viewgroup) {
        SearchViewHolder holder;
        String name;
        String details;
        if (view == null) {
            view = inflater.inflate(R.layout.search_item, viewgroup, false);
            holder = new SearchViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.details = (TextView) view.findViewById(R.id.details);
            view.setTag(holder);
        } else {
            holder = (SearchViewHolder) view.getTag();
        }
        name = searchpersonitem.getName();
        details = searchpersonitem.getDetails();
        if (name != null) {
            // The query is lowercased in setQuery, so matching ignores case. Example: name "Ann
            // Lee" with query "lee" underlines characters 4 to 7.
            int j = name.toLowerCase().indexOf(query);
            if (j != -1) {
                SpannableString underlined = new SpannableString(name);
                underlined.setSpan(underlineSpan, j, query.length() + j, 0);
                holder.name.setText(underlined);
            } else {
                holder.name.setText(name);
            }
        } else {
            // Cleared so a recycled row does not keep the previous person's name.
            holder.name.setText(null);
        }
        if (details != null) {
            int i = details.toLowerCase().indexOf(query);
            if (i != -1) {
                SpannableString underlined = new SpannableString(details);
                underlined.setSpan(underlineSpan, i, query.length() + i, 0);
                holder.details.setText(underlined);
            } else {
                holder.details.setText(details);
            }
        } else {
            holder.details.setText(null);
        }
        return view;
    }

    private View bindTitle(TextSearchItem textsearchitem, View view, ViewGroup viewgroup) {
        SearchViewHolder searchviewholder;
        if (view == null) {
            view = inflater.inflate(R.layout.search_title, viewgroup, false);
            searchviewholder = new SearchViewHolder();
            searchviewholder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(searchviewholder);
        } else {
            searchviewholder = (SearchViewHolder) view.getTag();
        }
        searchviewholder.title.setText(textsearchitem.getText());
        return view;
    }

    @Override
    public final void onBitmapLoaded(LoadRequest loadrequest) {
        // A load may finish off the main thread, so the view is updated through the handler
        // created on the constructing thread.
        handler.post(new SearchBitmapRunnable(this, loadrequest));
    }

    public final void setItems(List list) {
        // The passed list is kept by reference, not copied; a null list leaves the current list
        // emptied.
        if (list == items) {
            return;
        }
        items.clear();
        if (list != null) {
            items = list;
        }
    }

    public final void setQuery(String text) {
        // A null text keeps the previous query.
        if (text != null) {
            query = text.toLowerCase();
        }
    }

    @Override
    public final void clear() {
        items.clear();
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        SearchListItem searchlistitem = (SearchListItem) items.get(i);
        int j = searchlistitem.getType();
        View view1;
        switch (j) {
            default:
                // Any type other than 0 or 1 is a programming error.
                throw new IllegalArgumentException((new StringBuilder()).append("Unknown type of item. Type: ").append(j)
                        .toString());

            case 0:
                view1 = bindItem((SearchPersonItem) searchlistitem, view, viewgroup);
                break;

            case 1:
                view1 = bindTitle((TextSearchItem) searchlistitem, view, viewgroup);
                break;
        }
        return view1;
    }

    private Handler handler;
    private final LayoutInflater inflater;
    private List items;
    private String query;
    private UnderlineSpan underlineSpan;

}
