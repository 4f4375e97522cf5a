/*
 * Adapter for an address-book search list with two row kinds chosen by SearchResultItem.getType().
 * Type 0 contact rows show the name with the query underlined and the contact's photo read from
 * the contacts provider; type 1 rows are headers. Rows come from visibleItems, a copy of the list
 * given to setItems, while allItems keeps that list itself. setQuery changes the underlined text;
 * neither setter refreshes the list, so the caller must notify the adapter.
 */
package com.evernote.hello.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.ui.capture.ContactSearchItem;
import com.evernote.hello.ui.capture.EmailSearchItem;
import com.evernote.hello.ui.capture.SearchResultItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ContactAdapter extends ArrayAdapter {
    public ContactAdapter(Context context) {
        // The layout and id given here are not used for rows, because getView, getCount and
        // getItem are overridden to work from visibleItems.
        super(context, R.layout.address_book_item, R.id.name);
        visibleItems = new ArrayList();
        allItems = new ArrayList();
        inflater = LayoutInflater.from(context);
        underlineSpan = new UnderlineSpan();
    }

    @Override
    public final int getCount() {
        return visibleItems.size();
    }

    @Override
    public final Object getItem(int i) {
        return getItemAt(i);
    }

    public final SearchResultItem getItemAt(int i) {
        return (SearchResultItem) visibleItems.get(i);
    }

    @Override
    public final int getItemViewType(int i) {
        return ((SearchResultItem) visibleItems.get(i)).getType();
    }

    @Override
    public final int getViewTypeCount() {
        // Must match the two cases in getView, so the ListView only recycles a contact row into a
        // contact row and a header into a header.
        return 2;
    }

    @Override
    public final boolean isEnabled(int i) {
        // Header rows are disabled and cannot be clicked.
        return getItemViewType(i) == 0;
    }

    private View bindContact(ContactSearchItem contactsearchitem, View view, ViewGroup viewgroup) {
        ContactViewHolder holder;
        String name;
        if (view == null) {
            view = inflater.inflate(R.layout.address_book_item, viewgroup, false);
            holder = new ContactViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            view.setTag(holder);
        } else {
            holder = (ContactViewHolder) view.getTag();
        }
        name = contactsearchitem.getName();
        if (name != null) {
            // Matching is case-insensitive on the first occurrence: name "Anna Smith" with query
            // "sm" underlines characters 5 to 7, "Sm".
            int i = name.toLowerCase().indexOf(query);
            // An empty query matches at index 0, so it is excluded to avoid a zero-length span.
            if (!TextUtils.isEmpty(query) && i != -1) {
                SpannableString spannablestring = new SpannableString(name);
                spannablestring.setSpan(underlineSpan, i, query.length() + i, 0);
                holder.name.setText(spannablestring);
            } else {
                holder.name.setText(name);
            }
        } else {
            holder.name.setText(null);
        }
        // The contact's photo is read from the "photo" path under its contact URI.
        Uri contactUri = android.content.ContentUris.withAppendedId(
                android.provider.ContactsContract.Contacts.CONTENT_URI, contactsearchitem.getId());
        Uri photoUri = Uri.withAppendedPath(contactUri, "photo");
        // Recycle the bitmap previously decoded for this recycled row
        if (holder.avatar.getTag() != null && (Boolean) holder.avatar.getTag()) {
            // Only TRUE-tagged views hold a bitmap decoded here; FALSE marks the placeholder
            // resource, which is not recycled. The drawable is detached first so the view does not
            // draw a recycled bitmap.
            BitmapDrawable bitmapdrawable = (BitmapDrawable) holder.avatar.getDrawable();
            holder.avatar.setImageDrawable(null);
            if (bitmapdrawable != null) {
                Bitmap bitmap = bitmapdrawable.getBitmap();
                if (bitmap != null)
                    bitmap.recycle();
            }
        }
        byte bytes[] = null;
        InputStream inputstream = null;
        try {
            try {
                inputstream = PeopleApp.getAppContext().getContentResolver().openInputStream(photoUri);
                // A missing stream, like an IOException below, shows the placeholder and tags the
                // view FALSE.
                if (inputstream == null) {
                    holder.avatar.setImageResource(R.drawable.contact_placeholder);
                    holder.avatar.setTag(Boolean.valueOf(false));
                } else {
                    bytes = readBytes(inputstream);
                    if (bytes != null) {
                        Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        holder.avatar.setImageBitmap(photo);
                        // TRUE marks this bitmap for recycling when the row is reused.
                        holder.avatar.setTag(Boolean.valueOf(true));
                    }
                }
            } catch (IOException ioexception) {
                holder.avatar.setImageResource(R.drawable.contact_placeholder);
                holder.avatar.setTag(Boolean.valueOf(false));
            }
        } finally {
            // The stream is closed on every path; a failure to close is ignored.
            if (inputstream != null)
                try {
                    inputstream.close();
                } catch (IOException ignored) {

                }
        }
        return view;
    }

    private View bindHeader(EmailSearchItem emailsearchitem, View view, ViewGroup viewgroup) {
        ContactViewHolder contactviewholder;
        if (view == null) {
            view = inflater.inflate(R.layout.address_book_title, viewgroup, false);
            contactviewholder = new ContactViewHolder();
            contactviewholder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(contactviewholder);
        } else {
            contactviewholder = (ContactViewHolder) view.getTag();
        }
        contactviewholder.title.setText(emailsearchitem.getText());
        return view;
    }

    /**
     * Reads to end of stream in 1024-byte chunks: a 2500-byte photo arrives as 1024, 1024 and 452
     * bytes. Returns an empty array, not null, for an empty stream.
     */
    private static byte[] readBytes(InputStream inputstream) throws IOException {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        do {
            int read = inputstream.read(buffer);
            if (read != -1)
                bytearrayoutputstream.write(buffer, 0, read);
            else
                return bytearrayoutputstream.toByteArray();
        } while (true);
    }

    /**
     * The list must be an ArrayList, since it is cloned through that cast. visibleItems gets a
     * shallow copy while allItems keeps the caller's list; null leaves both empty.
     */
    public final void setItems(List list) {
        visibleItems.clear();
        if (list != null) {
            allItems = list;
            visibleItems = (List) ((ArrayList) allItems).clone();
        } else {
            allItems = new ArrayList();
            visibleItems = new ArrayList();
        }
    }

    /**
     * Null is ignored and keeps the previous query; the stored text is lowercased to match the
     * lowercased names in bindContact.
     */
    public final void setQuery(String text) {
        if (text != null)
            query = text.toLowerCase();
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        SearchResultItem searchresultitem = (SearchResultItem) visibleItems.get(i);
        switch (searchresultitem.getType()) {
            case 0:
                return bindContact((ContactSearchItem) searchresultitem, view,
                        viewgroup);
            case 1:
                return bindHeader((EmailSearchItem) searchresultitem, view,
                        viewgroup);
        }
        // Any type other than 0 or 1 is rejected, naming the type in the message.
        throw new IllegalArgumentException((new StringBuilder())
                .append("Unknown type of item. Type: ").append(searchresultitem.getType()).toString());
    }

    private List allItems;
    private final LayoutInflater inflater;
    /**
     * Empty by default, so no underline is drawn until setQuery is called.
     */
    private String query = "";
    private UnderlineSpan underlineSpan;
    private List visibleItems;

}
